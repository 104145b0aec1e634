/*
 * Claims text messages from the tool whose raw author name is "bio" and writes their parts' text
 * as one italic "Memory updated" line.
 */
package unnamed;

import com.martiansoftware.chatkeeper.lib.Options;
import com.martiansoftware.openai.chatgpt.types.Conversation;
import com.martiansoftware.openai.chatgpt.types.Message;

/**
 * Writes an italic line for each memory that ChatGPT updated, with its text.
 */
public class MemoryUpdateRenderer implements Renderer {

    @Override
    public boolean accepts(Message m) {
        return m.author().isTool() && m.content().isText() && "bio".equals(m.author().rawName());
    }

    @Override
    public Status render(RenderContext ctx, Message m, Conversation conversation, Options options) {
        final String memory = m.content().partsText();
        // Empty text writes nothing, yet the status is still HANDLED.
        if (!memory.isEmpty()) RenderOutput.take(ctx).line("*Memory updated: %s*".formatted(memory));
        return Status.HANDLED;
    }
}
