/*
 * Claims assistant thoughts messages and writes each thought as its own quote followed by an empty
 * line.
 */
package unnamed;

import com.martiansoftware.chatkeeper.lib.Options;
import com.martiansoftware.openai.chatgpt.types.Content;
import com.martiansoftware.openai.chatgpt.types.Conversation;
import com.martiansoftware.openai.chatgpt.types.Message;

/**
 * Writes each of ChatGPT's thoughts, its summary and content, as a quote.
 */
public class ThoughtsRenderer implements Renderer {

    @Override
    public boolean accepts(Message m) {
        return m.author().isAssistant() && m.content().isThoughts();
    }

    @Override
    public Status render(RenderContext ctx, Message m, Conversation conversation, Options options) {
        // A null thought list renders nothing and is still HANDLED.
        if (m.content().thoughts() == null) return Status.HANDLED;
        for (Content.Thought thought : m.content().thoughts()) {
            // A present summary becomes a bold line plus a blank line, and content is appended
            // unchanged; only a thought with no summary and null or blank content is skipped.
            final String summary = (thought.summary() == null) ? "" : "**%s**\n\n".formatted(thought.summary().strip());
            final String text = summary + ((thought.content() == null) ? "" : thought.content());
            if (!text.isBlank()) RenderOutput.take(ctx).quote(text).line("");
        }
        return Status.HANDLED;
    }
}
