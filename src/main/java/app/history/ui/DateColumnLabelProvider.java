/*
 * Formats each history row's document timestamp for a table column. It uses the default locale's
 * short date and medium time style, in the time zone chosen in the app settings.
 */
package app.history.ui;

import java.time.chrono.Chronology;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.FormatStyle;
import java.util.Locale;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.store.AppSettings;
import t3.utils.time.TimeUtils;

class DateColumnLabelProvider extends ColumnLabelProvider {

  final CollectionHistoryTab panel;

  DateColumnLabelProvider(CollectionHistoryTab panel) {
    this.panel = panel;
  }

  @Override
  public String getText(Object element) {
    ConflictItem item = (ConflictItem) element;
    // The pattern and formatter are rebuilt on every call, so a change to the default locale or
    // the time-zone setting shows at the next repaint.
    var pattern = DateTimeFormatterBuilder.getLocalizedDateTimePattern(
        FormatStyle.SHORT, FormatStyle.MEDIUM,
        Chronology.ofLocale(Locale.getDefault()), Locale.getDefault());
    return DateTimeFormatter.ofPattern(pattern)
        .withZone(TimeUtils.toZoneId(AppSettings.getInstance().getTimeZone()))
        .format(item.document.getTimestamp());
  }

}
