package unnamed;

/**
 * Debug settings of a keep run, and the message that the current thread is rendering.
 */
public final class Diagnostics {

    /** When set, each note's front matter lists the renderers that wrote it. */
    public static volatile boolean trackRenderers = false;

    /** When set, the renderer used for each message is printed on stderr. */
    public static volatile boolean logRenderers = false;

    /**
     * Kept per thread, so renders on different threads each name their own message.
     */
    private static final ThreadLocal<String> messageId = new ThreadLocal<>();

    private Diagnostics() {}

    /**
     * Null while no scope is open on this thread.
     */
    static String messageId() {
        return messageId.get();
    }

    /**
     * While open, debug lines of this thread name the message.
     */
    public static final class MessageScope implements AutoCloseable {

        /**
         * Read before the constructor sets the new id, so close restores the outer scope's id and
         * scopes can nest.
         */
        private final String previous = messageId.get();

        /**
         * @param id the id of the message being rendered
         */
        public MessageScope(String id) {
            messageId.set(id);
        }

        @Override
        public void close() {
            messageId.set(previous);
        }
    }
}
