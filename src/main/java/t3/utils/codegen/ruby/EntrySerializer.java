/*
 * Writes one map entry as a Ruby hash pair key => value. The key becomes a symbol such as :name
 * when it is a plain identifier, and a quoted string such as "first-name" otherwise.
 */
package t3.utils.codegen.ruby;

import java.util.Map;

import app.utils.FormatMode;
import t3.utils.json.bson.WriterRegistry;
import t3.utils.codegen.ReferenceSerializer;

class EntrySerializer extends ReferenceSerializer {
  final RubyConverter converter;

  public EntrySerializer(RubyConverter converter, WriterRegistry context) {
    super(converter, context);
    this.converter = converter;
  }

  @Override
  public void write(Object o, StringBuilder b, FormatMode mode) {
    Map.Entry<String, Object> kvp = (Map.Entry<String, Object>) o;
    append(b, RubyConverter.toRubySymbol(kvp.getKey()));
    append(b, " => ");
    appendValue(kvp.getValue(), b, mode);
  }
}
