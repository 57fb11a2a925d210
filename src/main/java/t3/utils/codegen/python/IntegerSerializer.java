/*
 * Writes an Integer as its plain decimal text, which is already a valid Python integer literal,
 * negatives included.
 */
package t3.utils.codegen.python;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class IntegerSerializer extends ValueSerializer {
  final PythonConverter converter;

  IntegerSerializer(PythonConverter converter) {
    this.converter = converter;
  }

  @Override
  public void write(Object o, StringBuilder b, FormatMode mode) {
    append(b, ((Integer) o).toString());
  }
}
