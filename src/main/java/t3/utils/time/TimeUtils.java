package t3.utils.time;

import java.time.DateTimeException;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import com.google.common.base.Strings;
import org.pmw.tinylog.Logger;

/**
 * Date and time helpers: zones, display formats, epoch checks and comparisons.
 */
public final class TimeUtils {

    /** The latest instant java.time can hold, in seconds since the epoch. */
    private static final long MAX_EPOCH_SECOND = Instant.MAX.getEpochSecond();
    /**
     * The earliest instant java.time can hold, in seconds since the epoch.
     */
    private static final long MIN_EPOCH_SECOND = Instant.MIN.getEpochSecond();

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM);
    /**
     * A medium date with a short time, which shows hours and minutes; the locale is taken when the
     * class loads.
     */
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT);

    private TimeUtils() {
    }

    /**
     * The zone of the given id; the system's zone for an empty or unknown id.
     */
    public static ZoneId toZoneId(String zoneId) {
        // Null and "" fall back to the system zone without a warning; only an unknown id is
        // logged.
        if (!Strings.isNullOrEmpty(zoneId)) {
            try {
                return ZoneId.of(zoneId);
            } catch (DateTimeException e) {
                Logger.warn("Unknown time zone {}", zoneId);
            }
        }
        return ZoneId.systemDefault();
    }

    public static ZonedDateTime atZone(Instant instant, ZoneId zone) {
        // A null zone means the system zone.
        return instant.atZone(zone == null ? ZoneId.systemDefault() : zone);
    }

    /**
     * The instant in the zone of the given id.
     */
    public static ZonedDateTime fromInstant(Instant instant, String zoneId) {
        return atZone(instant, toZoneId(zoneId));
    }

    /**
     * The date, and with withTime its time too, in the user's locale.
     */
    public static String format(ZonedDateTime dateTime, boolean withTime) {
        return (withTime ? DATE_TIME : DATE).format(dateTime);
    }

    /**
     * The instant's date and time in the system's zone.
     */
    public static String formatTimestamp(Instant instant) {
        return format(instant.atZone(ZoneId.systemDefault()), true);
    }

    /**
     * Whether a time in the given unit since the epoch can be shown as a date.
     */
    public static boolean isValidEpoch(long time, TimeUnit unit) {
        // toSeconds drops the fraction (1500 ms gives 1). On overflow it saturates at
        // Long.MIN_VALUE or Long.MAX_VALUE, which these checks reject.
        long seconds = unit.toSeconds(time);
        return seconds > MIN_EPOCH_SECOND && seconds < MAX_EPOCH_SECOND && seconds != Long.MAX_VALUE && seconds != Long.MIN_VALUE;
    }

    /**
     * Compares two values, nulls first.
     */
    public static <T extends Comparable<? super T>> int compare(T a, T b) {
        // Nulls sort before every value, and two nulls compare equal.
        return Comparator.nullsFirst(Comparator.<T>naturalOrder()).compare(a, b);
    }

    public static int compareDates(Date a, Date b) {
        return compare(a, b);
    }

    public static int compareDates(Instant a, Instant b) {
        return compare(a, b);
    }

    /**
     * The number of whole days from the date until now.
     */
    public static long daysSince(Date date) {
        // toDays truncates toward zero, so 47 hours give 1 and a future date gives 0 or less. A
        // null date throws.
        return Duration.between(date.toInstant(), Instant.now()).toDays();
    }
}
