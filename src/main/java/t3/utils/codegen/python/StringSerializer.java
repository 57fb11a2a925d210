/*
 * Writes a String through the converter's Python quoting and escaping, and changes nothing in the
 * text beyond that escaping.
 */
package t3.utils.codegen.python;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class StringSerializer extends ValueSerializer {
  final PythonConverter converter;

  StringSerializer(PythonConverter converter) {
    this.converter = converter;
  }

  @Override
  public void write(Object o, StringBuilder b, FormatMode mode) {
    String s = (String) o;

    append(b, converter.toPythonString(s));
  }
}
