/*
 * Holds the lower and upper date bounds and a time zone name for random date masking, with
 * starting values from MaskingDefaults. The values are read from and written to a string-keyed map
 * under their field names. Dates are stored as Date.toString text and parsed back with a
 * SimpleDateFormat pattern.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.pmw.tinylog.Logger;

public class RandomDateInfo implements DMConfigurationInfo{

    Date randomInfDate = MaskingDefaults.RANDOM_INF_DATE;
    Date randomSupDate = MaskingDefaults.RANDOM_SUP_DATE;
    String timezoneRandomDate = MaskingDefaults.TIMEZONE_RANDOM_DATE;

    public Date getRandomInfDate() {
        return randomInfDate;
    }

    public void setRandomInfDate(Date randomInfDate) {
        this.randomInfDate = randomInfDate;
    }

    public Date getRandomSupDate() {
        return randomSupDate;
    }

    public void setRandomSupDate(Date randomSupDate) {
        this.randomSupDate = randomSupDate;
    }

    public String getTimezoneRandomDate() {
        return timezoneRandomDate;
    }

    public void setTimezoneRandomDate(String timezoneRandomDate) {
        this.timezoneRandomDate = timezoneRandomDate;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof RandomDateInfo))
            return false;
        RandomDateInfo that = (RandomDateInfo) obj;
        // Two instances are equal only when both bounds and the zone name are equal.
        return randomInfDate.equals(that.randomInfDate) &&
                randomSupDate.equals(that.randomSupDate) &&
                timezoneRandomDate.equals(that.timezoneRandomDate);
    }

    @Override
    public void fromMap(Map to) {
        final Object randomInfDate = to.get("randomInfDate");
        final Object randomSupDate = to.get("randomSupDate");
        final Object timezoneRandomDate = to.get("timezoneRandomDate");
        // A new formatter is built on each call because SimpleDateFormat keeps state and its zone
        // is set per map.
        final SimpleDateFormat format = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy");
        if (timezoneRandomDate != null) {
            // The map's zone name sets the parser's zone. TimeZone.getTimeZone falls back to GMT
            // for an id it does not recognise.
            format.setTimeZone(TimeZone.getTimeZone((String) timezoneRandomDate));
        }
        // A missing key keeps the current bound. Text that cannot be parsed is logged, and the
        // bound also keeps its current value.
        if (randomInfDate != null) {
            try {
                setRandomInfDate(format.parse((String) randomInfDate));
            } catch (ParseException e) {
                Logger.error(e);
            }
        }
        if (randomSupDate != null) {
            try {
                setRandomSupDate(format.parse((String) randomSupDate));
            } catch (ParseException e) {
                Logger.error(e);
            }
        }
    }

    @Override
    public void toMap(Map from) {
        // Date.toString formats in the JVM's default time zone, not in timezoneRandomDate.
        from.put("randomInfDate", getRandomInfDate().toString());
        from.put("randomSupDate", getRandomSupDate().toString());
        from.put("timezoneRandomDate", getTimezoneRandomDate());
    }
}
