/*
 * Writes a Date as a moment(...).toDate() shell expression, formatting it with the shared
 * ShellWriter.DATE_FORMAT and quoting the result through the parent.
 */
package t3.utils.shell.literals;

import java.util.Date;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

/**
 * Provides serialization of {@code java.util.Date} values
 */
class DateWriter extends ValueSerializer {

  final ShellWriter context;

  DateWriter (ShellWriter parent) {
    this.context = parent;
  }

  @Override
  public void write(Object value, StringBuilder writer, FormatMode mode) {
    // The value must be a Date, and the format mode does not change the output.
    Date date = (Date) value;
    context.writeType("\"moment\"");
    append(writer, "moment(" + context.quote(ShellWriter.DATE_FORMAT.format(date)) + ").toDate()");
  }
}
