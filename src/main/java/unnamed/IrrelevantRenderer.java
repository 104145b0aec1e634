package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.martiansoftware.chatkeeper.lib.Options;
import com.martiansoftware.openai.chatgpt.types.Conversation;
import com.martiansoftware.openai.chatgpt.types.Message;

/**
 * Takes the messages that notes leave out, and writes nothing for them.
 */
public class IrrelevantRenderer implements Renderer {

    /**
     * Rules are or-ed: a single match leaves the message out.
     */
    private final List<Predicate<Message>> rules = new ArrayList<>();

    /**
     * @param rule matches messages to leave out
     */
    public void ignore(Predicate<Message> rule) {
        rules.add(rule);
    }

    /**
     * @return true if a rule matches the message, or for every message when there are no rules
     */
    @Override
    public boolean accepts(Message message) {
        // With no rules, every message is accepted, so an instance without rules drops all of
        // them.
        return rules.isEmpty() || rules.stream().anyMatch(rule -> rule.test(message));
    }

    @Override
    public Status render(RenderContext ctx, Message message, Conversation conversation, Options options) {
        // Reported as handled with no output, so the message leaves nothing in the note.
        return Status.HANDLED;
    }
}
