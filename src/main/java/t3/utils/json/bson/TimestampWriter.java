/*
 * Writes either BSON timestamp class, by default as Timestamp(time, inc). When built with the date
 * flag, it instead writes the seconds field as an ISO date-time in the configured zone. The prefix
 * and suffix wrap the body in both modes. Values of any other class are logged and produce no
 * output.
 */
package t3.utils.json.bson;

import java.time.Instant;
import java.util.concurrent.TimeUnit;

import org.bson.BsonTimestamp;
import org.bson.types.BSONTimestamp;
import org.pmw.tinylog.Logger;

import app.utils.FormatMode;
import t3.utils.store.AppSettings;
import t3.utils.time.DateFormats;
import t3.utils.time.TimeUtils;

class TimestampWriter extends ValueSerializer
{

    // Write the time as a formatted date instead of "time, inc"
    private boolean useDateFormat;

    // Optional pre & suffix
    private String prefix, suffix;

    /**
     * pre and suff are written exactly as given. quotedRegistry passes quote marks with dF true,
     * so a timestamp comes out as a quoted date-time string.
     */
    public TimestampWriter(String pre, String suff, boolean dF)
    {
        prefix = pre;
        suffix = suff;
        useDateFormat = dF;
    }

    public TimestampWriter()
    {
        prefix = "Timestamp(";
        suffix = ")";
        useDateFormat = false;
    }

    @Override
    public void write(Object instance, StringBuilder sb, FormatMode frmtMode)
    {
        // Both values are always assigned before use, because an unknown class returns early
        // below.
        int time = 0, inc = 0;

        if (instance instanceof BSONTimestamp)
        {
            BSONTimestamp tstamp = (BSONTimestamp) instance;
            time = tstamp.getTime();
            inc = tstamp.getInc();
        }
        else if (instance instanceof BsonTimestamp)
        {
            BsonTimestamp tstamp = (BsonTimestamp) instance;
            time = tstamp.getTime();
            inc = tstamp.getInc();
        }
        else
        {
            Logger.warn("Invalid timestamp serialization: " + instance);
            // The early return comes before the prefix, so the builder is left untouched.
            return;
        }

        append(sb, prefix);

        if (useDateFormat == true)
        {
            // The date form needs time to be a valid epoch in seconds; otherwise the raw seconds
            // are written. In both cases inc is dropped.
            if (TimeUtils.isValidEpoch(time, TimeUnit.SECONDS))
            {
                // The formatter and the zone are fetched on every call, so the current zone
                // setting applies.
                append(sb, TimeUtils.atZone(Instant.ofEpochSecond(time), AppSettings.getInstance().getZoneId()).format(DateFormats.isoFormatter()));
            }
            else
            {
                append(sb, String.valueOf(time));
            }
        }
        else
        {
            // With the default prefix and suffix, time 1 and inc 2 give "Timestamp(1, 2)".
            append(sb, Integer.toString(time));
            append(sb, ", ");
            append(sb, Integer.toString(inc));
        }

        append(sb, suffix);
    }

}
