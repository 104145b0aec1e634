package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helpers for a note's front matter metadata.
 */
public final class MetadataUtil {

    private MetadataUtil() {}

    /**
     * Adds the value to the list under the key, unless the list holds it already.
     */
    public static void addValue(Map<String, List<String>> metadata, String key, String value) {
        // Creates the key's list on first use; a value already present is skipped and the existing
        // order kept.
        final List<String> values = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        if (!values.contains(value)) values.add(value);
    }
}
