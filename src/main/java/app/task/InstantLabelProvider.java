/*
 * Table column label provider that shows a task's scheduled time as text. It uses the default
 * locale's short date and medium time style in the time zone from the application settings. The
 * formatter is built once, so a time zone setting changed later applies only to providers created
 * after the change.
 */
package app.task;

import java.time.Instant;
import java.time.chrono.Chronology;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.FormatStyle;
import java.util.Locale;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.store.AppSettings;
import t3.utils.time.TimeUtils;

class InstantLabelProvider extends ColumnLabelProvider {

    private final DateTimeFormatter formatter;

    public InstantLabelProvider() {
        super();
        formatter = DateTimeFormatter.ofPattern(DateTimeFormatterBuilder
            .getLocalizedDateTimePattern(FormatStyle.SHORT, FormatStyle.MEDIUM, Chronology.ofLocale(Locale.getDefault()),
                Locale.getDefault()))
            .withZone(TimeUtils.toZoneId(AppSettings.getInstance().getTimeZone()));
    }

    @Override
    public String getText(Object element) {
        // Every row element must be a TaskHandle, or the cast fails.
        TaskHandle row = (TaskHandle) element;
        if (row.isUnscheduled()) {
            // Unscheduled rows show an empty cell, while scheduled rows without a time show
            // "Unknown".
            return "";
        }
        Instant value = row.getScheduledTime();
        if (value == null) {
            return "Unknown";
        }
        return formatter.format(value);
    }

}
