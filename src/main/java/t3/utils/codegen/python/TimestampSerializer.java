/*
 * Writes a BSON timestamp as a Python Timestamp(time, inc) call with both parts as decimal
 * integers, and records the bson.timestamp import.
 */
package t3.utils.codegen.python;

import org.bson.BsonTimestamp;
import org.pmw.tinylog.Logger;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class TimestampSerializer extends ValueSerializer {
  final PythonConverter converter;

  TimestampSerializer(PythonConverter converter) {
    this.converter = converter;
  }

  @Override
  public void write(Object o, StringBuilder b, FormatMode mode) {
    // Any other type is logged and skipped, so nothing is appended for it.
    if (!(o instanceof BsonTimestamp)) {
      Logger.warn("Invalid timestamp serialization: " + o);
      return;
    }
    BsonTimestamp ts = (BsonTimestamp) o;
    int tsi = ts.getTime();
    int tsc = ts.getInc();

    converter.addImport("bson.timestamp.Timestamp");
    append(b, "Timestamp(" + tsi + ", " + tsc + ")");
  }
}
