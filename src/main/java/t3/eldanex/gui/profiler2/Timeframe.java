package t3.eldanex.gui.profiler2;

import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * @description The timeframes the slow queries can be aggregated for.
 */

public enum Timeframe {

    /**
     * The first value is the lookup key for getDurationFilter and also the text shown in the
     * picker, so changing it changes which saved selections still match.
     */
    LAST_30_MINUTES("30 minutes", "last30minutes", "30 minutes"),
    LAST_60_MINUTES("60 minutes", "last60minutes", "60 minutes"),
    LAST_8_HOURS("8 hours", "last8Hours", "8 hours"),
    LAST_24_HOURS("24 hours", "last24Hours", "24 hours"),
    LAST_3_DAYS("3 days", "last3days", "3 days"),
    LAST_7_DAYS("7 days", "last7days", "7 days"),
    LAST_30_DAYS("30 days", "last30days", "30 days");

    /**
     * The timeframe description.
     */
    private String durationDescription;

    /**
     * The timeframe value.
     */
    private String duration;

    /**
     * The message.
     */
    private String message;

    /**
     * Creates an instance.
     *
     * @param durationDescription   The timeframe description.
     * @param duration              The timeframe value.
     * @param message               The associated message.
     */
    Timeframe(String durationDescription, String duration, String message) {
        this.durationDescription = durationDescription;
        this.duration = duration;
        this.message = message;
    }

    /**
     * Returns the timeframe description.
     *
     * @return the timeframe description.
     */
    public String getDurationDescription() {
        return durationDescription;
    }

    /**
     * Returns the duration.
     *
     * @return the duration.
     */
    public String getDuration() {
        return duration;
    }

    /**
     * Returns the message.
     *
     * @return the message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns the durations descriptions.
     * @return The durations descriptions list
     */
    public static String[] getDurationDescriptions() {
        // Declaration order decides the list order shown to the user and must stay in step with
        // the enum constants.
        String[] durationDescriptions = new String[Timeframe.values().length];
        IntStream.range(0, Timeframe.values().length).forEachOrdered(i -> durationDescriptions[i] = Timeframe.values()[i].getDurationDescription());
        return durationDescriptions;
    }

    /**
     * Returns the Timeframe object associated with the duration description.
     * @param filterDuration The filter duration
     * @return The Timeframe object associated with the duration else default Timeframe.LAST_8_HOURS object
     */
    public static Timeframe getDurationFilter(String filterDuration) {
        // Null, empty or whitespace-only input falls back to the same default as an unknown value.
        if (StringUtils.isBlank(filterDuration)) {
            return Timeframe.LAST_8_HOURS;
        }

        for (Timeframe duration : Timeframe.values()) {
            // Matching is exact and case sensitive against the description, not against the
            // duration key, so "8 Hours" or "last8Hours" both fall through to the default.
            if (filterDuration.equals(duration.durationDescription)) {
                return duration;
            }
        }

        // Timeframe.LAST_8_HOURS is by default the selected duration
        return Timeframe.LAST_8_HOURS;
    }
}
