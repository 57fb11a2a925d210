/*
 * Callback that receives each imported document and may abort the import.
 */
package t3.utils.export.csv;

import app.utils.document.Document2;

@Deprecated
public interface DocumentHandler {

    void handle(Document2 d) throws ImportException,
        InterruptedException;

}
