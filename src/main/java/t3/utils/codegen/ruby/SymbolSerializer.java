/*
 * Writes a BSON Symbol as a Ruby symbol such as :status, falling back to a quoted string when the
 * name is not a plain identifier.
 */
package t3.utils.codegen.ruby;

import org.bson.types.Symbol;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class SymbolSerializer extends ValueSerializer {
  final RubyConverter converter;

  SymbolSerializer(RubyConverter converter) {
    this.converter = converter;
  }

  @Override
  public void write(Object o, StringBuilder b, FormatMode mode) {
    Symbol sym = (Symbol) o;
    append(b, RubyConverter.toRubySymbol(sym.getSymbol()));
  }
}
