package t3.utils.codegen.ruby;

import java.util.Map;

import app.utils.FormatMode;
import app.utils.codec.format.writer.ValueFormatter;
import app.utils.codegen.ReferenceSerializer;

class EntrySerializer extends ReferenceSerializer {
  final RubyConverter converter;

  public EntrySerializer(RubyConverter converter, ValueFormatter context) {
    super(converter, context);
    this.converter = converter;
  }

  @Override
  public void write(Object o, StringBuilder b, FormatMode mode) {
    Map.Entry<String, Object> kvp = (Map.Entry<String, Object>) o;
    // Identifier-like keys become symbols (":name"); any other key becomes a quoted string.
    append(b, RubyConverter.toRubySymbol(kvp.getKey()));
    append(b, " => ");
    appendValue(kvp.getValue(), b, mode);
  }
}
