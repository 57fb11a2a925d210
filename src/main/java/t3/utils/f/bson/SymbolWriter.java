/*
 * Writes a Symbol as C# BsonSymbol.Create("..."), using the quoted toString of the symbol as the
 * name, and records the MongoDB.Bson namespace.
 */
package t3.utils.f.bson;

import org.bson.types.Symbol;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class SymbolWriter extends ValueSerializer {
	final CSharpBsonWriters serializer;

	SymbolWriter(CSharpBsonWriters refSerializer) {
		this.serializer = refSerializer;
	}

	@Override
	public void serialize(Object value, StringBuilder sb, FormatMode mode) {
		Symbol sym = (Symbol)value;
		serializer.addNamespace("MongoDB.Bson");
		append(sb, "BsonSymbol.Create(" + serializer.quote(sym.toString()) + ")");
	}
}
