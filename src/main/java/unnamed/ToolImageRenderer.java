/*
 * Claims multimodal tool messages and writes the images their content points to through
 * RenderOutput's images step, passing the context and options along.
 */
package unnamed;

import com.martiansoftware.chatkeeper.lib.Options;
import com.martiansoftware.openai.chatgpt.types.Conversation;
import com.martiansoftware.openai.chatgpt.types.Message;

import java.util.List;

/**
 * Writes the images that a tool made, such as generated pictures.
 */
public class ToolImageRenderer implements Renderer {

    @Override
    public boolean accepts(Message m) {
        return m.author().isTool() && m.content().isMultimodalText();
    }

    @Override
    public Status render(RenderContext ctx, Message m, Conversation conversation, Options options) {
        final List<String> images = m.content().imagePointers();
        // With no image pointers nothing is written and the status is SKIPPED rather than HANDLED.
        if (images.isEmpty()) return Status.SKIPPED;
        RenderOutput.take(ctx).images(ctx, options, images);
        return Status.HANDLED;
    }
}
