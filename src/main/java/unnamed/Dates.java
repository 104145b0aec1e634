package unnamed;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

/**
 * Dates as the user reads them, in the local time zone.
 */
public final class Dates {

    private Dates() {}

    /**
     * @return the date and time of the instant
     */
    public static String formatDate(Instant instant) {
        // The zone is needed because a formatter without one can't format an Instant. Both the
        // locale and the zone are the system defaults.
        return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.LONG, FormatStyle.SHORT)
                .withZone(ZoneId.systemDefault()).format(instant);
    }

    /**
     * @return the day of the instant
     */
    public static String formatDay(Instant instant) {
        return DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).withZone(ZoneId.systemDefault()).format(instant);
    }
}
