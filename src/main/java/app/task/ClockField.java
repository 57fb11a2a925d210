package app.task;

import java.time.ZonedDateTime;
import java.util.function.Predicate;

/**
 * A numeric time field of a schedule (hour or minute) with a range of values; "start/n" or "*&#47;n"
 * match every n-th value from the start.
 */
abstract class ClockField extends CronPattern {

    ClockField(String pattern) {
        super(pattern);
    }

    /**
     * @return The largest value of the field, e.g. 23 for hours
     */
    protected abstract int maxValue();

    @Override
    protected int valueAt(ZonedDateTime actual, String value) {
        int v;
        try {
            v = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("invalid value: \"" + value + "\"");
        }
        // Values run from 0 to maxValue() inclusive; anything outside is rejected like
        // non-numbers.
        if (v < 0 || v > maxValue()) {
            throw new IllegalArgumentException("invalid value: \"" + value + "\"");
        }
        return v;
    }

    @Override
    protected Predicate intervalPredicate(String from, String interval) {
        // The step is parsed once, when the predicate is built. A non-numeric step fails here
        // rather than on matching.
        int step = Integer.parseInt(interval);
        return (Predicate<ZonedDateTime>) v -> {
            int start = from == null ? 0 : valueAt(v, from);
            int current = valueAt(v);
            return current >= start && (current - start) % step == 0;
        };
    }
}
