/*
 * Claims code messages the assistant sends to "canmore.create_textdoc", parses their text as JSON,
 * and writes its name in bold, a blank line, then its content, fenced or stripped depending on its
 * type.
 */
package unnamed;

import com.martiansoftware.chatkeeper.lib.Options;
import com.martiansoftware.openai.chatgpt.types.Conversation;
import com.martiansoftware.openai.chatgpt.types.Message;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Writes a canvas document that ChatGPT created: its name in bold, then its content, fenced
 * when it is code.
 */
public class CanvasDocumentRenderer implements Renderer {

    @Override
    public boolean accepts(Message m) {
        return m.author().isAssistant() && m.content().isCode() && "canmore.create_textdoc".equals(m.recipient());
    }

    @Override
    public Status render(RenderContext ctx, Message m, Conversation conversation, Options options) {
        final JsonNode doc;
        try {
            doc = new ObjectMapper().readTree(m.content().text());
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("the canvas document is not JSON: " + e.getOriginalMessage());
        }
        // path() yields a missing node for an absent field and asText() of that is empty, so a
        // document without type, name or content renders empty text instead of failing.
        final String type = doc.path("type").asText();
        final RenderOutput.Sink sink = RenderOutput.take(ctx).line("**%s**".formatted(doc.path("name").asText())).line("");
        if (type.startsWith("code")) {
            // The fence language is the type minus its leading "code" and optional slash:
            // "code/python" gives "python", and plain "code" gives an empty language.
            sink.fence(type.replaceFirst("^code/?", ""), doc.path("content").asText());
        } else {
            sink.line(doc.path("content").asText().strip());
        }
        return Status.HANDLED;
    }
}
