/*
 * Writes a date as a Python datetime.strptime(...) call with a FixedOffset timezone, splitting the
 * converter's formatted date into timestamp text and a trailing five-character offset.
 */
package t3.utils.codegen.python;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class DateTimeSerializer extends ValueSerializer {
  final PythonConverter converter;

  DateTimeSerializer(PythonConverter converter) {
    this.converter = converter;
  }

  @Override
  public void write(Object o, StringBuilder b, FormatMode mode) {
    converter.addImport("datetime.datetime");
    converter.addImport("bson.tz_util.FixedOffset");
    String dt = PythonConverter.dateFormat.format(o);
    String offset = dt.substring(dt.length() - 5);
    int hhs = Integer.parseInt(offset.substring(0, 3));
    // Prefixing the sign to the minutes gives both parts the same sign: for "-0530", hhs is -5 and
    // mms is -30, so the offset is -330 minutes.
    int mms = Integer.parseInt(offset.substring(0, 1) + offset.substring(3, 5));
    dt = dt.substring(0, dt.length() - 5);
    append(b, "datetime.strptime(" + converter.toPythonStringLiteral(dt)
        + ", \"%Y-%m-%d %H:%M:%S.%f\").replace(tzinfo = FixedOffset("
        + String.format("%d", hhs * 60 + mms) + ", " + converter.toPythonStringLiteral(offset) + "))");
  }
}
