package t3.utils.time;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * The date formats of document values.
 */
public final class DateFormats {

    /**
     * XXX prints "Z" for a zero offset and "+02:00" otherwise. Formatting a value without an
     * offset, such as a LocalDateTime, throws.
     */
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    /**
     * The locale is taken when the class loads. The formatter is immutable, so it is shared.
     */
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM);

    /** Local date and time to the millisecond, for dates ({@link java.util.Date}); thread-safe. */
    public static final FastDateFormat TIMESTAMP_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS");

    private DateFormats() {
    }

    /**
     * ISO-8601 with milliseconds and the zone offset, such as "2024-01-31T09:30:00.000Z".
     */
    public static DateTimeFormatter isoFormatter() {
        return ISO;
    }

    /**
     * Date and time in the user's locale, for display.
     */
    public static DateTimeFormatter dateTimeFormatter() {
        return DATE_TIME;
    }
}
