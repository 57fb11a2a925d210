/*
 * Guava array-based escaper: characters in the given map use its replacements, and other
 * characters outside the safe range go to CsvEscaper.escape.
 */
package t3.utils.jsoneditor;

import com.google.common.escape.ArrayBasedCharEscaper;

import java.util.Map;

class JsonCharEscaper
        extends ArrayBasedCharEscaper {

    JsonCharEscaper(Map replacementMap, char safeMin,
            char safeMax) {
        super(replacementMap, safeMin, safeMax);
    }

    @Override
    protected char[] escapeUnsafe(char c) {
        return CsvEscaper.escape(c);
    }

}
