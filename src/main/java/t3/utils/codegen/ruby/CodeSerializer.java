/*
 * Writes BSON Code as a BSON::Code.new(...) call with the quoted code on its own indented line,
 * and records the bson require on the converter.
 */
package t3.utils.codegen.ruby;

import org.bson.types.Code;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class CodeSerializer extends ValueSerializer {
  final RubyConverter converter;

  CodeSerializer(RubyConverter converter) {
    this.converter = converter;
  }

  @Override
  public void write(Object o, StringBuilder b, FormatMode mode) {
    Code code = (Code) o;
    converter.addImport("bson");
    append(b, "BSON::Code.new(");
    indent();
    converter.newLine(b);
    append(b, "" + RubyConverter.toRubyString(code.getCode()));
    // Outdenting before the final newline puts the closing parenthesis back at the call's own
    // indent.
    outdent();
    converter.newLine(b);
    append(b, ")");
  }
}
