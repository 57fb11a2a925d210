/*
 * Writes a Decimal128 as a Python Decimal128 call whose argument is the value's string form as a
 * literal, so the exact decimal text is kept.
 */
package t3.utils.codegen.python;

import org.bson.types.Decimal128;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class Decimal128Serializer extends ValueSerializer {
  final PythonConverter converter;

  Decimal128Serializer(PythonConverter converter) {
    this.converter = converter;
  }

  @Override
  public void write(Object o, StringBuilder b, FormatMode mode) {
    Decimal128 dec = (Decimal128) o;

    converter.addImport("bson.decimal128.Decimal128");
    append(b, "Decimal128(" + converter.toPythonStringLiteral(dec.toString()) + ")");
  }
}
