package unnamed;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the renderers of one note share: its body, its front matter's metadata and its export.
 */
public final class RenderContext {

    private final ExportInfo export;
    /**
     * A LinkedHashMap keeps the lists in the order they were added, so the front matter writes
     * them in that order.
     */
    private final Map<String, List<String>> metadata = new LinkedHashMap<>();
    /**
     * Package-private so that renderers reach the sink only through RenderOutput.take, which tells
     * the listeners each time.
     */
    final RenderOutput.Sink sink = new RenderOutput.Sink();

    /**
     * @param export the export that the note's conversation comes from
     */
    public RenderContext(ExportInfo export) {
        this.export = export;
    }

    /**
     * @return the export, where the image stages find their files
     */
    public ExportInfo export() {
        return export;
    }

    /**
     * @return the lists that the note's front matter holds beside its fixed fields
     */
    public Map<String, List<String>> metadata() {
        return metadata;
    }

    /**
     * @return the Markdown that the renderers wrote so far
     */
    public String body() {
        // Gives the sink's text as it stands now, so a call made before every renderer has run
        // returns a partial body.
        return sink.toString();
    }

    /**
     * @return a new debug line, printed on stderr by {@link Debug#done()}
     */
    public Debug debug() {
        // Every call starts a fresh line, and nothing is printed until done() is called on it.
        return new Debug();
    }

    /**
     * One line of debug output; while a {@link Diagnostics.MessageScope} is open it names that
     * scope's message.
     */
    public static final class Debug {

        private final StringBuilder prefix = new StringBuilder();
        private final StringBuilder text = new StringBuilder();

        /**
         * Adds formatted text that goes before the message id.
         *
         * @param format a {@link String#format} pattern
         * @param args its arguments
         * @return this line
         */
        public Debug prefix(String format, Object... args) {
            prefix.append(format.formatted(args));
            return this;
        }

        /**
         * Adds formatted text after the message id.
         *
         * @param format a {@link String#format} pattern
         * @param args its arguments
         * @return this line
         */
        public Debug printf(String format, Object... args) {
            text.append(format.formatted(args));
            return this;
        }

        /**
         * Prints the line on stderr.
         */
        public void done() {
            // The id is looked up when the line is printed, not when it was started, so it names
            // whichever message scope is open at that moment.
            final String id = Diagnostics.messageId();
            System.err.println(prefix + ((id == null) ? "" : "[%s] ".formatted(id)) + text);
        }
    }
}
