package unnamed;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Notes the places that ran without having been started through ChatKeeper's own start.
 */
public final class IntegrityGuard {

    /**
     * A concurrent set, because flag may be called from several threads.
     */
    private static final Set<String> flagged = ConcurrentHashMap.newKeySet();

    private IntegrityGuard() {}

    /**
     * Records the place, and warns on stderr the first time; the run goes on.
     *
     * @param where the name of the place that noticed it
     */
    public static void flag(String where) {
        // Only the first place ever flagged prints a warning; later places are recorded silently,
        // and repeats are ignored.
        final boolean first = flagged.isEmpty();
        if (flagged.add(where) && first) {
            System.err.println("Warning: ChatKeeper was not started through its own start (%s).".formatted(where));
        }
    }
}
