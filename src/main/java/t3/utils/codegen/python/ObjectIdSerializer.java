/*
 * Writes an ObjectId as a Python ObjectId(...) call whose argument is the id's 24-character hex
 * string as a literal, and records the matching bson import.
 */
package t3.utils.codegen.python;

import org.bson.types.ObjectId;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class ObjectIdSerializer extends ValueSerializer {
  final PythonConverter converter;

  ObjectIdSerializer(PythonConverter converter) {
    this.converter = converter;
  }

  @Override
  public void write(Object o, StringBuilder b, FormatMode mode) {
    ObjectId id = (ObjectId) o;
    converter.addImport("bson.objectid.ObjectId");
    append(b, "ObjectId(" + converter.toPythonStringLiteral(id.toHexString()) + ")");
  }
}
