package t3.utils.json.bson;

import java.time.format.DateTimeFormatter;
import java.util.Date;

import app.utils.FormatMode;

/**
 * Extended JSON form of a date, in UTC with milliseconds: { "$date" : "2020-01-02T03:04:05.006Z" }.
 */
class ExtendedDateWriter extends ValueSerializer {

    private static final DateTimeFormatter ISO_UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .withZone(java.time.ZoneOffset.UTC);

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        append(sb, "{ \"$date\" : \"" + ISO_UTC.format(((Date) value).toInstant()) + "\" }");
    }
}
