package t3.utils.codec.docexport.source;

import java.io.IOException;
import java.io.Reader;

import org.apache.commons.io.IOUtils;
import org.apache.commons.math3.util.Pair;

import app.utils.document.Document2;
import t3.utils.codec.json.reader.JsonReader;
import t3.utils.export.TextSource;
import t3.utils.jsoneditor.InvalidJsonException;

/**
 * Reads the documents of a JSON text one after another: documents written in a row (one per line,
 * as mongoexport writes them) or as the elements of an array, in JSON or mongo shell syntax.
 * A limit, when not negative, ends the reading after that many documents.
 */
public class DocumentSource {

    private final TextSource source;
    private final int limit;
    private final JsonReader reader = new JsonReader();
    private String text;
    private int position;
    private int count;

    public DocumentSource(TextSource source) {
        this(source, -1);
    }

    /**
     * @param limit the most documents read; -1 for no limit
     */
    public DocumentSource(TextSource source, int limit) {
        this.source = source;
        this.limit = limit;
    }

    /**
     * @return the next document, or null when the text holds no more (or the limit is reached)
     */
    public Document2 next() throws IOException, InvalidJsonException {
        if (limit >= 0 && count >= limit) {
            return null;
        }
        if (text == null) {
            try (Reader in = source.openReader()) {
                text = IOUtils.toString(in);
            }
        }
        Pair read = reader.readDocument(text, position, false);
        position = (Integer) read.getFirst();
        Document2 document = (Document2) read.getSecond();
        if (document != null) {
            count++;
        }
        return document;
    }

    /**
     * @return the number of documents read so far
     */
    public int getCount() {
        return count;
    }
}
