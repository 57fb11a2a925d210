package t3.utils.jsoneditor;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * Reads and writes dates in the ISO-8601 form that ISODate(...) takes.
 */
public final class IsoDateUtils {

    private static final DateTimeFormatter ISO_UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneId.systemDefault());

    private IsoDateUtils() {
    }

    /**
     * @return The date as ISO-8601 in UTC, e.g. 2024-01-31T10:00:00.000Z
     */
    public static String formatIsoDate(Date date) {
        return ISO_UTC.format(date.toInstant());
    }

    /**
     * @param iso {@code true} for the ISO-8601 UTC form, {@code false} for local time
     */
    public static String format(Date date, boolean iso) {
        if (date == null) {
            return "";
        }
        return iso ? formatIsoDate(date) : LOCAL.format(date.toInstant());
    }

    /**
     * @return The date, or {@code null} if the text is no ISO-8601 date or date-time
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        try {
            return Date.from(Instant.parse(s));
        } catch (DateTimeParseException ignored) {
            // other forms follow
        }
        try {
            return Date.from(OffsetDateTime.parse(s).toInstant());
        } catch (DateTimeParseException ignored) {
            // other forms follow
        }
        try {
            return Date.from(LocalDateTime.parse(s).toInstant(ZoneOffset.UTC));
        } catch (DateTimeParseException ignored) {
            // other forms follow
        }
        try {
            return Date.from(LocalDate.parse(s).atStartOfDay().toInstant(ZoneOffset.UTC));
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
