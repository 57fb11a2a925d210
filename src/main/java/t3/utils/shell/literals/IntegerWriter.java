/*
 * Writes an Integer as its plain decimal text, e.g. -5 stays -5, with no quoting or type wrapper
 * in any format mode.
 */
package t3.utils.shell.literals;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

/**
 * Provides serialization of various {@code org.bson.BsonType#Int32} possible values
 */
class IntegerWriter extends ValueSerializer {

  final ShellWriter context;

  IntegerWriter (ShellWriter parent) {
    this.context = parent;
  }

  @Override
  public void write(Object value, StringBuilder writer, FormatMode mode) {
    append(writer, ((Integer) value).toString());
  }
}
