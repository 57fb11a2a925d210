package app.task;

import java.time.DayOfWeek;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.util.Locale;

/**
 * The day-of-week field of a schedule: 1 (Monday) to 7 (Sunday), or the English day names such as
 * "Mon".
 */
public class DayOfWeekField extends CronPattern {

    public DayOfWeekField(String pattern) {
        super(pattern);
    }

    @Override
    protected int valueAt(ZonedDateTime actual) {
        // ISO numbering, Monday 1 to Sunday 7, matching the field's values.
        return actual.getDayOfWeek().getValue();
    }

    @Override
    protected int valueAt(ZonedDateTime actual, String day) {
        for (DayOfWeek d : DayOfWeek.values()) {
            // Names are tried first, case-insensitively, as short ("mon") or full ("MONDAY")
            // English names. The locale is fixed, so the user's locale doesn't change parsing.
            if (d.getDisplayName(TextStyle.SHORT, Locale.ENGLISH).equalsIgnoreCase(day)
                    || d.name().equalsIgnoreCase(day)) {
                return d.getValue();
            }
        }
        int value;
        try {
            value = Integer.parseInt(day);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("invalid day of week: \"" + day + "\"");
        }
        // Sunday is 7 only; 0 is rejected.
        if (value < 1 || value > 7) {
            throw new IllegalArgumentException("invalid day of week: \"" + day + "\"");
        }
        return value;
    }
}
