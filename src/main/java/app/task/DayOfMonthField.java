/*
 * Resolves the day-of-month field of a cron-style pattern. valueAt reads the day from a date-time,
 * and the two-argument form turns one pattern token into a day number, checked against the real
 * length of that date's month.
 */
package app.task;

import java.time.YearMonth;
import java.time.ZonedDateTime;

public class DayOfMonthField extends CronPattern {
    public DayOfMonthField(String pattern) {
        super(pattern);
    }

    @Override
    protected int valueAt(ZonedDateTime actual) {
        return actual.getDayOfMonth();
    }

    @Override
    protected int valueAt(ZonedDateTime actual, String day) {
        final YearMonth yearMonth = YearMonth.of(actual.getYear(), actual.getMonth().getValue());
        final int length = yearMonth.lengthOfMonth();

        if (day.equals("Last")) {
            return length;
        }

        final int dayValue;
        try {
            dayValue = Integer.valueOf(day);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("invalid day: \"" + day + "\"");
        }

        if (dayValue <= 0 || dayValue > 31) {
            throw new IllegalArgumentException("invalid day: \"" + day + "\"");
        }

        // A valid day past the month's end gives -1, e.g. "31" in April (30 days).
        return dayValue > length ? -1 : dayValue;
    }
}
