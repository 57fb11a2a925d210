/*
 * Finishes an operation on a document viewer once its result is known. An error is reported to the
 * viewer and the document is refreshed from the field's data; in either case the viewer's output
 * is flushed.
 */
package app.utils.docsview;

class TableRefreshTask extends t3.utils.mongo.tasks.ResultHandler {

    final DocumentViewer table;
    final app.utils.document.DocumentField data;
    final String text;
    final DocsViewControllerMongo parent;

    TableRefreshTask( DocsViewControllerMongo parent, DocumentViewer table, String text, app.utils.document.DocumentField data ) {
        this.parent = parent;
        this.table = table;
        this.text = text;
        this.data = data;
    }

    @Override
    public void run() {
        // A disposed viewer is left alone, because the widget can no longer be used.
        if (table.isDisposed( )) {
            return;
        }
        if (hasError( )) {
            table.errorWithCause( text, getError( ) );
            table.flush( );
            table.refresh( data.getDocument( ) );
        } else {
            table.flush( );
        }
    }
}
