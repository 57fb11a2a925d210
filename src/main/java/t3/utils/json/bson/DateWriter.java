/*
 * Formats a java.util.Date as an ISO date-time in the application's configured time zone. The
 * result is wrapped in ISODate("...") by default, or in the text the caller passes in.
 */
package t3.utils.json.bson;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import app.utils.FormatMode;
import t3.utils.store.AppSettings;
import t3.utils.time.DateFormats;
import t3.utils.time.TimeUtils;

class DateWriter extends ValueSerializer
{
    
    /**
     * One formatter per writer instance, reused for every value it writes.
     */
    private final DateTimeFormatter formatter = DateFormats.isoFormatter();

    // Optional pre & suffix
    private String prefix, suffix;

    /**
     * pre and suff replace the ISODate wrapper entirely; quotedRegistry passes quote marks here.
     */
    public DateWriter(String pre, String suff)
    {
        prefix = pre;
        suffix = suff;
    }

    public DateWriter()
    {
        prefix = "ISODate(\"";
        suffix = "\")";
    }

    @Override
    public void write(Object value, StringBuilder sb, FormatMode frmtMode)
    {
        append(sb, prefix);
        // The zone is looked up from AppSettings on each write, not fixed when the writer is
        // built.
        ZonedDateTime zDate = TimeUtils.atZone(((Date) value).toInstant(), AppSettings.getInstance().getZoneId());
        append(sb, formatter.format(zDate));
        append(sb, suffix);
    }

}
