/*
 * Writes JavaScript code with its scope document as a Python Code(code, scope) call, accepting
 * either the legacy CodeWScope or the CodeWithScope type. The scope goes through the registry's
 * value writers, and the closing parenthesis gets its own line only when the call spans several
 * lines.
 */
package t3.utils.codegen.python;

import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.pmw.tinylog.Logger;

import app.utils.FormatMode;
import t3.utils.json.bson.WriterRegistry;
import t3.utils.codegen.ReferenceSerializer;

class CodeWithScopeSerializer extends ReferenceSerializer {
  final PythonConverter converter;

  public CodeWithScopeSerializer(PythonConverter converter, WriterRegistry f) {
    super(converter, f);
    this.converter = converter;
  }

  @Override
  public void write(Object o, StringBuilder b, FormatMode mode) {
    Document d;
    String cd;
    if (o instanceof CodeWScope) {
      CodeWScope cws = (CodeWScope) o;
      cd = cws.getCode();
      // The legacy scope is copied into a Document so both branches pass the same type to
      // appendValue.
      d = new Document(cws.getScope().toMap());
    } else if (o instanceof CodeWithScope) {
      CodeWithScope cws = (CodeWithScope) o;
      cd = cws.getCode();
      d = cws.getScope();
    } else {
      Logger.warn("Invalid CodeWScope serialization: " + o);
      return;
    }
    converter.addImport("bson.code.Code");
    // Recording the line count here lets the method tell afterwards whether the output wrapped.
    int pos = converter.lineCount();
    append(b, "Code(");
    indent();
    append(b, converter.toPythonString(cd) + ",");
    if (converter.isMultiline(d)) {
      converter.newLine(b);
    } else {
      append(b, " ");
    }
    appendValue(d, b, mode);
    outdent();
    if (converter.lineCount() > pos) {
      converter.newLine(b);
    }
    append(b, ")");
  }
}
