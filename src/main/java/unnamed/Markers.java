package unnamed;

/**
 * Markers that start lines of diagnostic output.
 */
public final class Markers {

    /** Starts a debug line. */
    public static final String DEBUG = "[debug]";

    /**
     * Holds constants only, so it is never instantiated.
     */
    private Markers() {}
}
