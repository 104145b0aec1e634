package unnamed;

import com.martiansoftware.openai.chatgpt.types.Conversation;
import com.martiansoftware.openai.chatgpt.types.Message;

/**
 * What happens after a renderer has handled a message.
 */
public final class RenderHooks {

    private RenderHooks() {}

    /**
     * Ends the message's block with a blank line.
     *
     * @param sink the sink the renderer took for this message, or null when it wrote nothing
     */
    public static void afterRender(Message message, Conversation conversation, Renderer renderer,
                                   RenderOutput.Sink sink) {
        // A null sink means the renderer never called take, so a message that wrote nothing adds
        // no blank line either.
        if (sink != null) sink.endBlock();
    }
}
