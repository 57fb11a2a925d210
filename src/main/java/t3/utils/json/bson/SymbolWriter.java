package t3.utils.json.bson;

import org.bson.types.Symbol;

import app.utils.FormatMode;

/**
 * Writes a symbol's text between a prefix and a suffix: Symbol("abc") by default.
 */
class SymbolWriter extends ValueSerializer {

    private final String prefix, suffix;

    SymbolWriter() {
        this("Symbol(\"", "\")");
    }

    SymbolWriter(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        String quoted = quote(((Symbol) value).getSymbol());
        append(sb, prefix);
        append(sb, quoted.substring(1, quoted.length() - 1));
        append(sb, suffix);
    }
}
