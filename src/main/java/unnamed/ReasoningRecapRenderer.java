/*
 * Claims the assistant's reasoning-recap messages and writes the recap as a single italic line.
 */
package unnamed;

import com.martiansoftware.chatkeeper.lib.Options;
import com.martiansoftware.openai.chatgpt.types.Conversation;
import com.martiansoftware.openai.chatgpt.types.Message;

/**
 * Writes the recap of ChatGPT's reasoning in italics.
 */
public class ReasoningRecapRenderer implements Renderer {

    @Override
    public boolean accepts(Message m) {
        return m.author().isAssistant() && m.content().isReasoningRecap();
    }

    @Override
    public Status render(RenderContext ctx, Message m, Conversation conversation, Options options) {
        // The recap is the content's inner content() node as text; a null node becomes the empty
        // string, and stripping keeps the asterisks against the words.
        final String recap = (m.content().content() == null) ? "" : m.content().content().asText().strip();
        if (!recap.isEmpty()) RenderOutput.take(ctx).line("*%s*".formatted(recap));
        return Status.HANDLED;
    }
}
