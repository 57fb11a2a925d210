/*
 * Writes a BSON Code value as a new Code(...) shell expression, with the code text quoted by the
 * parent ShellWriter.
 */
package t3.utils.shell.literals;

import org.bson.types.Code;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

/**
 * Provides serialization of various {@code org.bson.types.Code} possible values
 */
class CodeWriter extends ValueSerializer {

  final ShellWriter context;

  CodeWriter (ShellWriter parent) {
    this.context = parent;
  }

  @Override
  public void write(Object value, StringBuilder writer, FormatMode mode) {
    Code code = (Code) value;
    // The type name is reported to the parent before the expression is appended.
    context.writeType("Code");
    append(writer, "new Code(" + context.quote(code.getCode()) + ")");
  }
}
