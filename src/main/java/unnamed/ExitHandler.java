package unnamed;

/**
 * Records the first failure of a run, so that the program ends with its exit code.
 */
public final class ExitHandler {

    /**
     * Null until the first failure; later failures still print but keep this code.
     */
    private static Integer exitCode = null;

    private ExitHandler() {}

    /**
     * Prints the failure on stderr and records it, if it is the first. A program that ends
     * without {@link #finish()}, such as through an uncaught exception, still ends with its code.
     *
     * @param cause what failed, or null
     * @param message what to print, or null to print the cause's message
     * @param exitCode the code that the program ends with
     */
    public static synchronized void fail(Throwable cause, String message, int exitCode) {
        if (message == null && cause != null) {
            message = (cause.getMessage() != null) ? cause.getMessage() : cause.toString();
        }
        System.err.println(message);
        // Only the first failure records a code and registers a hook, so the run ends with the
        // earliest failure's code.
        if (ExitHandler.exitCode != null) return;
        ExitHandler.exitCode = exitCode;
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            System.out.flush();
            System.err.flush();
            // halt skips any later shutdown hooks and finalisation, so both streams are flushed
            // first; it also forces this code even when the JVM was exiting with another.
            Runtime.getRuntime().halt(exitCode);
        }));
    }

    /**
     * Flushes the console, then ends the run with the recorded failure's code, if there is one.
     *
     * @throws ExitException carrying the exit code of the first failure
     */
    public static synchronized void finish() {
        System.out.flush();
        System.err.flush();
        // This throws rather than exiting, and the shutdown hook still forces the code when the
        // JVM ends.
        if (exitCode != null) throw new ExitException(exitCode);
    }

    /**
     * Ends a run with an exit code.
     */
    public static final class ExitException extends RuntimeException {

        private final int exitCode;

        ExitException(int exitCode) {
            super("exit code " + exitCode);
            this.exitCode = exitCode;
        }

        /** @return the code that the program ends with */
        public int exitCode() {
            return exitCode;
        }
    }
}
