package t3.utils.time;

import java.time.format.DateTimeFormatter;

/**
 * The date formats of document values.
 */
public final class DateFormats {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    private DateFormats() {
    }

    /**
     * ISO-8601 with milliseconds and the zone offset, such as "2024-01-31T09:30:00.000Z".
     */
    public static DateTimeFormatter isoFormatter() {
        return ISO;
    }
}
