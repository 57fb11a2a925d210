package t3.utils.json.bson;

import org.bson.types.Symbol;

import app.utils.FormatMode;

/**
 * Extended JSON form of a symbol: { "$symbol" : "abc" }.
 */
class ExtendedSymbolWriter extends ValueSerializer {

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        append(sb, "{ \"$symbol\" : " + quote(((Symbol) value).getSymbol()) + " }");
    }
}
