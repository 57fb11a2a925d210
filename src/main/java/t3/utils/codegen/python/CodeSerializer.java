/*
 * Writes a BSON Code value as a Python Code(...) call, with the JavaScript text passed as a Python
 * string.
 */
package t3.utils.codegen.python;

import org.bson.types.Code;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class CodeSerializer extends ValueSerializer {
  final PythonConverter converter;

  CodeSerializer(PythonConverter converter) {
    this.converter = converter;
  }

  @Override
  public void write(Object o, StringBuilder b, FormatMode mode) {
    Code code = (Code) o;
    // The import is recorded on the converter so the generated script's import list includes it.
    converter.addImport("bson.code.Code");
    append(b, "Code(" + converter.toPythonString(code.getCode()) + ")");
  }
}
