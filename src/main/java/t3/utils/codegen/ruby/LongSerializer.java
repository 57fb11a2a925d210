/*
 * Writes a Long as its decimal text; Ruby integers have arbitrary size, so the literal needs no
 * suffix.
 */
package t3.utils.codegen.ruby;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class LongSerializer extends ValueSerializer {
  final RubyConverter converter;

  LongSerializer(RubyConverter converter) {
    this.converter = converter;
  }

  @Override
  public void write(Object o, StringBuilder b, FormatMode mode) {
    append(b, ((Long) o).toString());
  }
}
