/*
 * Writes the BSON MinKey marker as a Python MinKey() call and records the bson.min_key import on
 * the converter so the script declares it.
 */
package t3.utils.codegen.python;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class MinKeySerializer extends ValueSerializer {
  final PythonConverter converter;

  MinKeySerializer(PythonConverter converter) {
    this.converter = converter;
  }

  @Override
  public void write(Object o, StringBuilder b, FormatMode mode) {
    converter.addImport("bson.min_key.MinKey");
    append(b, "MinKey()");
  }
}
