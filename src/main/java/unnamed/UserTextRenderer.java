/*
 * Claims the user's plain-text messages and writes them through RenderOutput.speak under the
 * "User" heading.
 */
package unnamed;

import com.martiansoftware.chatkeeper.lib.Options;
import com.martiansoftware.openai.chatgpt.types.Conversation;
import com.martiansoftware.openai.chatgpt.types.Message;

/**
 * Writes what the user typed, under the user's heading.
 */
public class UserTextRenderer implements Renderer {

    @Override
    public boolean accepts(Message m) {
        // Unlike the assistant's text renderer, no recipient is checked, so any user text message
        // qualifies.
        return m.author().isUser() && m.content().isText();
    }

    @Override
    public Status render(RenderContext ctx, Message m, Conversation conversation, Options options) {
        return RenderOutput.speak(ctx, options, "User", m.content());
    }
}
