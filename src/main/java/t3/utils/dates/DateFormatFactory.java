package t3.utils.dates;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

/**
 * Date-time parsers for text typed by users: a date pattern followed by a time (and a zone), or
 * the locale's own formats. Values without a zone are read in UTC or the given zone.
 */
public final class DateFormatFactory {

    private static final ZoneId UTC = ZoneId.of("UTC");

    private DateFormatFactory() {
    }

    /**
     * @param datePattern A date pattern such as "M/d/yyyy"
     * @return A parser of the date followed by hours and minutes, such as "3/14/2024 13:45", in UTC
     */
    public static DateTimeFormatter patternFormatter(String datePattern) {
        // Locale.ROOT keeps parsing independent of the user's locale. H takes hours 0 to 23, as in
        // "9:05" or "13:45". The zone makes values read as UTC.
        return DateTimeFormatter.ofPattern(datePattern + " H:mm", Locale.ROOT).withZone(UTC);
    }

    /**
     * @return A parser of the date followed by a time with seconds, such as "3/14/2024 13:45:10",
     *         in UTC
     */
    public static DateTimeFormatter patternTimeFormatter(String datePattern) {
        return DateTimeFormatter.ofPattern(datePattern + " H:mm:ss", Locale.ROOT).withZone(UTC);
    }

    /**
     * @return A parser of the date, a time with seconds and a zone offset, such as
     *         "3/14/2024 13:45:10 +01:00"
     */
    public static DateTimeFormatter patternTimeZoneFormatter(String datePattern) {
        // There is no zone override here: the offset in the text decides the instant.
        return DateTimeFormatter.ofPattern(datePattern + " H:mm:ss XXX", Locale.ROOT);
    }

    public static DateTimeFormatter localeShortFormatter(String zoneId) {
        return localized(FormatStyle.SHORT, zoneId);
    }

    public static DateTimeFormatter localeMediumFormatter(String zoneId) {
        return localized(FormatStyle.MEDIUM, zoneId);
    }

    public static DateTimeFormatter localeLongFormatter(String zoneId) {
        return localized(FormatStyle.LONG, zoneId);
    }

    public static DateTimeFormatter localeFullFormatter(String zoneId) {
        return localized(FormatStyle.FULL, zoneId);
    }

    /** The default locale's date-time format of that length, read in the given zone. */
    private static DateTimeFormatter localized(FormatStyle style, String zoneId) {
        // The default locale is read on each call. ZoneId.of throws on an unknown or malformed
        // zone id.
        return DateTimeFormatter.ofLocalizedDateTime(style).withLocale(Locale.getDefault()).withZone(ZoneId.of(zoneId));
    }
}
