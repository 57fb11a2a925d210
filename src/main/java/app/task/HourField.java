package app.task;

import java.time.ZonedDateTime;

/**
 * The hour field of a schedule, 0 to 23.
 */
public class HourField extends ClockField {

    /**
     * The pattern's syntax and its parsing belong to ClockField.
     */
    public HourField(String pattern) {
        super(pattern);
    }

    @Override
    protected int maxValue() {
        // The highest hour ZonedDateTime gives; hours start at 0.
        return 23;
    }

    @Override
    protected int valueAt(ZonedDateTime actual) {
        // The hour is read in the zone the time already carries.
        return actual.getHour();
    }
}
