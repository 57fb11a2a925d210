/*
 * Inserts one BSON document into a named collection of a named database on a given connection; the
 * work runs as an operation of its ReadOnlyGuardedOperation base, which also receives the
 * controller.
 */
package app.utils.docsview;

import org.bson.Document;

import app.utils.connman.Connection2;

class DocumentInsertTask extends ReadOnlyGuardedOperation {

    final Connection2 connection;
    final String collectionName;
    final String databaseName;
    final Document document;
    final DocsViewControllerMongo parent;

    DocumentInsertTask( DocsViewControllerMongo parent, Connection2 connection, String collectionName,
                        String databaseName, Document document ) {
        super( parent );
        this.parent = parent;
        this.connection = connection;
        this.collectionName = collectionName;
        this.databaseName = databaseName;
        this.document = document;
    }

    @Override
    public void execute() {
        // The controller resolves the collection from the stored connection and names, and
        // insertOne sends the document as given, so any failure propagates out of execute.
        parent.getCollection( connection, collectionName, databaseName ).insertOne( document );
    }

}
