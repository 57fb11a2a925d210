/*
 * Parses editor text into a BSON Document through JsonReader and DocumentConverter, with plain,
 * filtered and lenient reads. Each private helper returns null for null or blank input and tags
 * any InvalidJsonException with a kind before rethrowing it, so callers can dispatch on which
 * entry point failed: parse, parseWithFlag and parseUpdate use 0, parseWithMode and parseDefault
 * use 1, parseStrict uses 2. parseUpdate wraps a pipeline array in an object so the same checked
 * read can handle it.
 */
package t3.utils.jsoneditor;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

import t3.utils.codec.DocumentConverter;
import t3.utils.codec.json.reader.JsonReader;

@SuppressWarnings("serial")
public class JsonDocumentParser extends Exception {

    private static Document parseChecked(final String s, final int kind) throws InvalidJsonException {
        final JsonReader r = new JsonReader();
        // isBlank covers null, empty and whitespace-only text, so "   " yields null without being
        // read.
        if (StringUtils.isBlank(s)) {
            return null;
        }
        try {
            return DocumentConverter.toDocument(r.read(s, false));
        } catch (InvalidJsonException e) {
            // The caught exception is changed and rethrown as the same instance, so its line,
            // column and offset are kept.
            e.setKind(kind);
            throw e;
        }
    }

    private static Document parseWithOptions(final String s, final int kind, final boolean filtering) throws InvalidJsonException {
        final JsonReader r = new JsonReader();
        if (StringUtils.isBlank(s)) {
            return null;
        }
        try {
            // Same as parseChecked except that the filtering flag is passed on to readFiltered.
            return DocumentConverter.toDocument(r.readFiltered(s, false, filtering));
        } catch (InvalidJsonException e) {
            e.setKind(kind);
            throw e;
        }
    }

    private static Document parseLenient(final String s, final int kind) throws InvalidJsonException {
        final JsonReader r = new JsonReader();
        if (StringUtils.isBlank(s)) {
            return null;
        }
        try {
            return DocumentConverter.toDocument(r.readLenient(s, false, true, true));
        } catch (InvalidJsonException e) {
            e.setKind(kind);
            throw e;
        }
    }

    public static Document parse(final String s) throws InvalidJsonException {
        return parseChecked(s, 0);
    }

    public static Document parseWithFlag(final String s, final boolean filter) throws InvalidJsonException {
        return parseWithOptions(s, 0, filter);
    }

    public static Document parseWithMode(final String s, final boolean lenient) throws InvalidJsonException {
        // Both branches tag failures with kind 1; only the reader call differs.
        if (lenient) {
            return parseLenient(s, 1);
        }
        return parseChecked(s, 1);
    }

    public static Document parseDefault(final String s) throws InvalidJsonException {
        return parseWithMode(s, false);
    }

    public static Document parseStrict(final String s) throws InvalidJsonException {
        // Same checked read as parse; only the kind set on a failure differs.
        return parseChecked(s, 2);
    }

    /**
     * Parses the update of an update command: an update document, or, when pipelines are allowed,
     * an array of aggregation stages, returned as {"updatePipe": [...]}.
     */
    public static Document parseUpdate(final String s, final boolean pipelineAllowed) throws InvalidJsonException {
        // A trimmed text starting with [ is wrapped as {"updatePipe": ...}; the 15-character
        // prefix means a failure's offset and column refer to the wrapped text, not the user's
        // input.
        if (pipelineAllowed && s != null && s.trim().startsWith("[")) {
            return parseChecked("{\"updatePipe\": " + s + "}", 0);
        }
        return parseChecked(s, 0);
    }

}
