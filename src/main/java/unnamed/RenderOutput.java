package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import com.martiansoftware.chatkeeper.lib.Options;
import com.martiansoftware.openai.chatgpt.types.Content;

/**
 * Hands renderers the note's sink, and tells the listeners each time a renderer takes it, so that
 * they know whether a renderer wrote anything.
 */
public final class RenderOutput {

    /**
     * The list is static, so a listener hears every take in every context and is never removed.
     * Copy-on-write lets a listener be added while take is iterating over the list.
     */
    private static final List<Consumer<Sink>> listeners = new CopyOnWriteArrayList<>();

    private RenderOutput() {}

    /**
     * @param listener called with the sink each time a renderer takes one
     */
    public static void listen(Consumer<Sink> listener) {
        listeners.add(listener);
    }

    /**
     * Gives a renderer the note's sink; a renderer calls this only when it writes something.
     *
     * @param ctx the note being rendered
     * @return the note's sink
     */
    public static Sink take(RenderContext ctx) {
        // Listeners are called before the renderer writes, so they learn of a take even if the
        // renderer then writes nothing.
        listeners.forEach(listener -> listener.accept(ctx.sink));
        return ctx.sink;
    }

    /**
     * Writes one speaker's turn: a heading, the text parts and the images, or nothing when the
     * content holds neither.
     *
     * @return {@link Renderer.Status#HANDLED}
     */
    static Renderer.Status speak(RenderContext ctx, Options options, String speaker, Content content) {
        final String text = content.partsText();
        final List<String> images = content.imagePointers();
        // A turn with neither text nor images writes no heading and never calls take, so the
        // listeners hear nothing about it.
        if (!text.isEmpty() || !images.isEmpty()) {
            final Sink sink = take(ctx).heading(speaker);
            // The empty line keeps the image links apart from the paragraph of text.
            if (!text.isEmpty()) sink.line(text).line("");
            sink.images(ctx, options, images);
        }
        return Renderer.Status.HANDLED;
    }

    /**
     * The Markdown body of a note.
     */
    public static final class Sink {

        private final StringBuilder text = new StringBuilder();

        /**
         * @param line a line of Markdown
         * @return this sink
         */
        public Sink line(String line) {
            text.append(line).append('\n');
            return this;
        }

        /**
         * @param speaker who speaks, such as {@code User} or {@code ChatGPT}
         * @return this sink
         */
        public Sink heading(String speaker) {
            return line("### " + speaker).line("");
        }

        /**
         * @param quoted text to write as a block quote
         * @return this sink
         */
        public Sink quote(String quoted) {
            // strip drops blank lines at both ends, and a blank inner line becomes a bare ">" so
            // that the quote stays one block. For example, "a\n\nb" gives "> a", ">", "> b".
            quoted.strip().lines().forEach(l -> line(l.isBlank() ? ">" : "> " + l));
            return this;
        }

        /**
         * @param language the block's language, or null
         * @param code the block's text
         * @return this sink
         */
        public Sink fence(String language, String code) {
            // stripTrailing keeps the closing fence on its own line. A null or an empty language
            // both give a bare opening fence.
            return line("```" + ((language == null) ? "" : language)).line(code.stripTrailing()).line("```");
        }

        /**
         * Links each image, copying its file into the attachments folder, a line each.
         *
         * @param pointers the images' asset pointers
         * @return this sink
         */
        public Sink images(RenderContext ctx, Options options, List<String> pointers) {
            try {
                // An IOException stops at the failing image; the links written before it stay in
                // the body. It is rethrown unchecked because render declares no IOException.
                for (String pointer : pointers) line(ctx.export().attach(pointer, options));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return this;
        }

        /**
         * Ends the block just written with a blank line; every write ends with a line break.
         */
        void endBlock() {
            final int n = text.length();
            // Every write ends with '\n', so a block is closed unless the second-to-last char is
            // also '\n'. For example, "a\n" becomes "a\n\n", "a\n\n" stays as it is, and an empty
            // body gets nothing.
            if (n == 1 || (n > 1 && text.charAt(n - 2) != '\n')) text.append('\n');
        }

        @Override
        public String toString() {
            return text.toString();
        }
    }
}
