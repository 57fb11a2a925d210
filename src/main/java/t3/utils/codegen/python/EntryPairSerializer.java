/*
 * Writes one map entry as Python: a key: value pair inside dictionaries, or a (key, value) tuple
 * in sort clauses, with the value written through the registry's serializers.
 */
package t3.utils.codegen.python;

import java.util.Map;

import app.utils.FormatMode;
import t3.utils.json.bson.WriterRegistry;
import t3.utils.codegen.ReferenceSerializer;

class EntryPairSerializer extends ReferenceSerializer {
  final PythonConverter converter;

  public EntryPairSerializer(PythonConverter converter, WriterRegistry context) {
    super(converter, context);
    this.converter = converter;
  }

  @Override
  public void write(Object o, StringBuilder b, FormatMode mode) {
    Map.Entry<String, Object> kvp = (Map.Entry<String, Object>) o;
    // In sort mode an entry for age with -1 prints as a tuple of the quoted key and -1.
    if (mode == FormatMode.SORT_CLAUSE) {
      append(b, "(" + converter.toPythonString(kvp.getKey()) + ", ");
      appendValue(kvp.getValue(), b, mode);
      append(b, ")");
    } else {
      append(b, converter.toPythonString(kvp.getKey()));
      append(b, ": ");
      appendValue(kvp.getValue(), b, mode);
    }
  }
}
