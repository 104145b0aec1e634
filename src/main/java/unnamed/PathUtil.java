package unnamed;

import java.nio.file.Path;

/**
 * Helpers for paths.
 */
public final class PathUtil {

    private PathUtil() {}

    /**
     * @return true if p, made absolute and normalised, is root or lies under it
     */
    public static boolean contains(Path root, Path p) {
        // Normalising resolves "..", so "root/a/../.." is not inside root; startsWith compares
        // whole name elements, so "/data2" is not under "/data".
        return p.toAbsolutePath().normalize().startsWith(root.toAbsolutePath().normalize());
    }

    /**
     * @return true if p is not null and lies under root, not being root itself
     */
    public static boolean containsFile(Path root, Path p) {
        // Like contains, but root itself and null are excluded.
        return p != null && contains(root, p)
                && !p.toAbsolutePath().normalize().equals(root.toAbsolutePath().normalize());
    }
}
