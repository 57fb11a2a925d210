/*
 * Writes an ObjectId as a new ObjectID(...) shell expression using its 24-character hexadecimal
 * form, quoted by the parent ShellWriter.
 */
package t3.utils.shell.literals;

import org.bson.types.ObjectId;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

/**
 * Provides serialization of various {@code org.bson.types.ObjectId} possible values
 */
class ObjectIdWriter extends ValueSerializer {

  final ShellWriter context;

  ObjectIdWriter (ShellWriter parent) {
    this.context = parent;
  }

  @Override
  public void write(Object value, StringBuilder writer, FormatMode mode) {
    ObjectId oid = (ObjectId) value;
    // The type name is reported to the parent before the expression is appended.
    context.writeType("ObjectID");
    append(writer, "new ObjectID(" + context.quote(oid.toHexString()) + ")");
  }
}
