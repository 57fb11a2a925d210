/*
 * Writes a Boolean as the lowercase Ruby literal true or false for the Ruby converter's generated
 * output.
 */
package t3.utils.codegen.ruby;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class BooleanSerializer extends ValueSerializer {
  final RubyConverter converter;

  BooleanSerializer(RubyConverter converter) {
    this.converter = converter;
  }

  @Override
  public void write(Object o, StringBuilder b, FormatMode mode) {
    append(b, (Boolean) o ? "true" : "false");
  }
}
