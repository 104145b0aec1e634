/*
 * Claims tool messages carrying execution output and writes their text in a fence with no
 * language, returning HANDLED even when nothing is written.
 */
package unnamed;

import com.martiansoftware.chatkeeper.lib.Options;
import com.martiansoftware.openai.chatgpt.types.Conversation;
import com.martiansoftware.openai.chatgpt.types.Message;

/**
 * Writes the output of code that a tool ran as a fenced block.
 */
public class ExecutionOutputRenderer implements Renderer {

    @Override
    public boolean accepts(Message m) {
        return m.author().isTool() && m.content().isExecutionOutput();
    }

    @Override
    public Status render(RenderContext ctx, Message m, Conversation conversation, Options options) {
        final String output = m.content().text();
        // Null or whitespace-only output writes nothing, so no empty fence appears.
        if (output != null && !output.isBlank()) RenderOutput.take(ctx).fence("", output);
        return Status.HANDLED;
    }
}
