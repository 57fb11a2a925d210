/*
 * Writes the BSON MinKey marker as BSON::MinKey.new and records the bson require on the converter
 * so the generated script loads it.
 */
package t3.utils.codegen.ruby;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class MinKeySerializer extends ValueSerializer {
  final RubyConverter converter;

  MinKeySerializer(RubyConverter converter) {
    this.converter = converter;
  }

  @Override
  public void write(Object o, StringBuilder b, FormatMode mode) {
    converter.addImport("bson");
    append(b, "BSON::MinKey.new");
  }
}
