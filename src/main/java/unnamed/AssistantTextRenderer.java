/*
 * Claims plain-text assistant messages addressed to "all" and writes them through
 * RenderOutput.speak under the "ChatGPT" heading.
 */
package unnamed;

import com.martiansoftware.chatkeeper.lib.Options;
import com.martiansoftware.openai.chatgpt.types.Conversation;
import com.martiansoftware.openai.chatgpt.types.Message;

/**
 * Writes ChatGPT's answers to the user, under ChatGPT's heading.
 */
public class AssistantTextRenderer implements Renderer {

    @Override
    public boolean accepts(Message m) {
        // The recipient check leaves out text the assistant sends to a tool, and a null recipient
        // fails because equals is called on the literal.
        return m.author().isAssistant() && m.content().isText() && "all".equals(m.recipient());
    }

    @Override
    public Status render(RenderContext ctx, Message m, Conversation conversation, Options options) {
        return RenderOutput.speak(ctx, options, "ChatGPT", m.content());
    }
}
