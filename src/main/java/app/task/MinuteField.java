package app.task;

import java.time.ZonedDateTime;

/**
 * The minute field of a schedule, 0 to 59.
 */
public class MinuteField extends ClockField {

    public MinuteField(String pattern) {
        super(pattern);
    }

    @Override
    protected int maxValue() {
        // The highest minute ZonedDateTime gives; minutes start at 0.
        return 59;
    }

    @Override
    protected int valueAt(ZonedDateTime actual) {
        return actual.getMinute();
    }
}
