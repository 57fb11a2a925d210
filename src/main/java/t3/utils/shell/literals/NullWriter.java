/*
 * Writes the literal null whatever value or format mode is passed, so nothing from the parent
 * ShellWriter is used.
 */
package t3.utils.shell.literals;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

/**
 * Provides serialization of various {@code org.bson.BsonType#Null} possible values
 */
class NullWriter extends ValueSerializer {

  final ShellWriter context;

  NullWriter (ShellWriter parent) {
    this.context = parent;
  }

  @Override
  public void write(Object value, StringBuilder writer, FormatMode mode) {
    append(writer, "null");
  }
}
