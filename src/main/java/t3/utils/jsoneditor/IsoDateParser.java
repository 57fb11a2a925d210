package t3.utils.jsoneditor;

import java.time.Instant;
import java.util.Date;

/**
 * Reads ISO-8601 dates and date-times (the forms that ISODate(...) takes) as instants.
 */
public final class IsoDateParser {

    private IsoDateParser() {
    }

    /**
     * @return The instant, or {@code null} if the text is no ISO-8601 date or date-time
     */
    public static Instant parse(String text) {
        Date date = IsoDateUtils.parseDate(text);
        return date == null ? null : date.toInstant();
    }
}
