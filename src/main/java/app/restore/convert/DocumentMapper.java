/*
 * Turns a stored change row into a BSON Document by decoding its byte payload to JSON text and
 * parsing it.
 */
package app.restore.convert;

import org.bson.Document;

import app.sync.model.SyncChange;
import app.sync.model.sql.NamedChange;

public class DocumentMapper {

    public static Document toDocument(NamedChange change) {
        return Document.parse(SyncChange.fromBytes(change.getData()));
    }
}
