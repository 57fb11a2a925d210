/*
 * Writes a Boolean value as the Python literal True or False, for the Python converter's generated
 * output.
 */
package t3.utils.codegen.python;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class BooleanSerializer extends ValueSerializer {
  final PythonConverter converter;

  BooleanSerializer(PythonConverter converter) {
    this.converter = converter;
  }

  @Override
  public void write(Object o, StringBuilder b, FormatMode mode) {
    append(b, (Boolean) o ? "True" : "False");
  }
}
