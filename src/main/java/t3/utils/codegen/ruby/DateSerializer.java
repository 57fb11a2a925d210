/*
 * Writes a Date as a DateTime.iso8601 call on the date, which the converter formats as ISO 8601
 * text with milliseconds and a colon-separated offset, then quotes as a Ruby string.
 */
package t3.utils.codegen.ruby;

import java.util.Date;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class DateSerializer extends ValueSerializer {
  final RubyConverter converter;

  DateSerializer(RubyConverter converter) {
    this.converter = converter;
  }

  @Override
  public void write(Object o, StringBuilder b, FormatMode mode) {
    Date date = (Date) o;
    append(b, "DateTime.iso8601(" + RubyConverter.toRubyString(RubyConverter.dateFormat.format(date)) + ")");
  }
}
