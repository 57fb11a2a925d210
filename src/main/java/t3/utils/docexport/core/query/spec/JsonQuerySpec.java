package t3.utils.docexport.core.query.spec;

import java.io.IOException;
import java.io.Writer;

import app.utils.document.Document2;
import t3.utils.export.formatoptions.JsonOptions;
import t3.utils.json.JsonCodec;

/**
 * Writes documents as JSON in the chosen dialect, indented (one field per line) or each on one
 * line, optionally as one array or with commas between them.
 */
public class JsonQuerySpec extends QuerySpec {

    private final JsonOptions options;
    private final JsonCodec codec;

    public JsonQuerySpec(JsonOptions options) {
        this.options = options;
        this.codec = new JsonCodec().withFormat(options.getFormat());
    }

    @Override
    public void begin(Writer out) throws IOException {
        if (options.exportAsArray) {
            out.write("[\n");
        }
    }

    @Override
    public void write(Writer out, Document2 document, long index) throws IOException {
        if (index > 0 && (options.exportAsArray || options.commasBetweenDocuments)) {
            out.write(",\n");
        }
        String text = codec.write(document).text;
        // Strings are written escaped, so the only line breaks are those of the indented layout.
        out.write(options.indent ? text : text.replaceAll("\\s*\n\\s*", " "));
        if (!options.exportAsArray && !options.commasBetweenDocuments) {
            out.write("\n");
        }
    }

    @Override
    public void end(Writer out, long count) throws IOException {
        if (options.exportAsArray) {
            out.write("\n]\n");
        } else if (options.commasBetweenDocuments && count > 0) {
            out.write("\n");
        }
    }
}
