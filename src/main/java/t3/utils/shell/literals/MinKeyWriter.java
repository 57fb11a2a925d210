/*
 * Writes the shell expression new MinKey() for any value after reporting the MinKey type to the
 * parent ShellWriter; the value and format mode are ignored.
 */
package t3.utils.shell.literals;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

/**
 * Provides serialization of various {@code org.bson.BsonType#MinKey} possible values.
 */
class MinKeyWriter extends ValueSerializer {

  final ShellWriter context;

  MinKeyWriter (ShellWriter parent) {
    this.context = parent;
  }

  @Override
  public void write(Object value, StringBuilder writer, FormatMode mode) {
    context.writeType("MinKey");
    append(writer, "new MinKey()");
  }
}
