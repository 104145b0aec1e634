/*
 * Claims assistant messages whose content is multimodal text and hands them to RenderOutput.speak
 * under the "ChatGPT" heading, returning whatever status speak reports.
 */
package unnamed;

import com.martiansoftware.chatkeeper.lib.Options;
import com.martiansoftware.openai.chatgpt.types.Conversation;
import com.martiansoftware.openai.chatgpt.types.Message;

/**
 * Writes ChatGPT's text and images, under ChatGPT's heading.
 */
public class AssistantMultimodalRenderer implements Renderer {

    @Override
    public boolean accepts(Message m) {
        // Both checks must hold, so user and tool multimodal messages fall to their own renderers.
        return m.author().isAssistant() && m.content().isMultimodalText();
    }

    @Override
    public Status render(RenderContext ctx, Message m, Conversation conversation, Options options) {
        return RenderOutput.speak(ctx, options, "ChatGPT", m.content());
    }
}
