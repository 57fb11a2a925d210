package t3.utils.collectionview;

import app.utils.docsview.DocsViewControllerMongo;

/**
 * Hands a history restore the documents-view controller through which restored documents are
 * written back to the collection; the application controller is the one the program passes.
 */
public interface Restorer {

    DocsViewControllerMongo getDocsView();
}
