package unnamed;

import com.martiansoftware.chatkeeper.lib.Options;
import com.martiansoftware.openai.chatgpt.types.Conversation;
import com.martiansoftware.openai.chatgpt.types.Message;

/**
 * One stage of a {@link RendererChain}: turns the messages it accepts into Markdown.
 */
public interface Renderer {

    /**
     * What a renderer did with a message.
     */
    enum Status {
        /** The message is dealt with; no later renderer sees it. */
        HANDLED,
        /** The renderer accepted the message but leaves it to the renderers after it. */
        SKIPPED
    }

    /**
     * @param message a message of the conversation
     * @return true if this renderer takes messages like this one
     */
    boolean accepts(Message message);

    /**
     * Writes the message, through {@link RenderOutput#take(RenderContext)}, into the note.
     *
     * @param ctx the note being rendered
     * @param message the message, one that this renderer accepts
     * @param conversation the conversation that holds it
     * @param options the options of this run
     * @return what the renderer did with the message
     */
    Status render(RenderContext ctx, Message message, Conversation conversation, Options options);

    /**
     * Clears whatever the renderer keeps from one conversation; stateless renderers keep nothing.
     */
    default void reset() {}
}
