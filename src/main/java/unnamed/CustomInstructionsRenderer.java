/*
 * Claims the user's editable-context message and writes its profile and instructions as one quote
 * under a bold "Custom instructions" line.
 */
package unnamed;

import com.martiansoftware.chatkeeper.lib.Options;
import com.martiansoftware.openai.chatgpt.types.Conversation;
import com.martiansoftware.openai.chatgpt.types.Message;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Writes the user's custom instructions (profile, then instructions) as a quote.
 */
public class CustomInstructionsRenderer implements Renderer {

    @Override
    public boolean accepts(Message m) {
        return m.author().isUser() && m.content().isUserEditableContext();
    }

    @Override
    public Status render(RenderContext ctx, Message m, Conversation conversation, Options options) {
        // Null parts are dropped, the rest stripped, and empty ones dropped, so a profile of "  "
        // with instructions "Be brief" yields only "Be brief"; two parts are joined by a blank
        // line.
        final String text = Stream.of(m.content().userProfile(), m.content().userInstructions())
                .filter(Objects::nonNull).map(String::strip).filter(s -> !s.isEmpty())
                .collect(Collectors.joining("\n\n"));
        if (!text.isEmpty()) RenderOutput.take(ctx).quote("**Custom instructions**\n\n" + text);
        return Status.HANDLED;
    }
}
