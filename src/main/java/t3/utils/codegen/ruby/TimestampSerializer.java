/*
 * Writes a BSON timestamp as BSON::Timestamp.new(time, increment) with both parts as decimal
 * integers, and records the bson require on the converter.
 */
package t3.utils.codegen.ruby;

import org.bson.BsonTimestamp;
import org.pmw.tinylog.Logger;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class TimestampSerializer extends ValueSerializer {
  final RubyConverter converter;

  TimestampSerializer(RubyConverter converter) {
    this.converter = converter;
  }

  @Override
  public void write(Object o, StringBuilder b, FormatMode mode) {
    // Values of any other type are logged and produce no output at all.
    if (!(o instanceof BsonTimestamp)) {
      Logger.warn("Invalid timestamp serialization: " + o);
      return;
    }
    BsonTimestamp ts = (BsonTimestamp) o;
    int tsi = ts.getTime();
    int tsc = ts.getInc();

    converter.addImport("bson");
    append(b, "BSON::Timestamp.new(" + tsi + ", " + tsc + ")");
  }
}
