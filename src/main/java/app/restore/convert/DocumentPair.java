/*
 * Holds a filter Document and an update Document in two final public fields, both set once by the
 * constructor.
 */
package app.restore.convert;

import org.bson.Document;

public class DocumentPair {

    public final Document filter;
    public final Document update;

    public DocumentPair(Document filter, Document update) {
        this.filter = filter;
        this.update = update;
    }
}
