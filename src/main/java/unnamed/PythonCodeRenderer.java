/*
 * Claims code messages the assistant sends to the "python" recipient and writes the code fenced
 * with the content's own language tag.
 */
package unnamed;

import com.martiansoftware.chatkeeper.lib.Options;
import com.martiansoftware.openai.chatgpt.types.Conversation;
import com.martiansoftware.openai.chatgpt.types.Message;

/**
 * Writes the code that ChatGPT runs in python as a fenced block in its language.
 */
public class PythonCodeRenderer implements Renderer {

    @Override
    public boolean accepts(Message m) {
        return m.author().isAssistant() && m.content().isCode() && "python".equals(m.recipient());
    }

    @Override
    public Status render(RenderContext ctx, Message m, Conversation conversation, Options options) {
        final String code = m.content().text();
        // Null or blank code writes nothing but still returns HANDLED, unlike ToolImageRenderer,
        // which reports SKIPPED when it has nothing.
        if (code != null && !code.isBlank()) RenderOutput.take(ctx).fence(m.content().language(), code);
        return Status.HANDLED;
    }
}
