/*
 * Applies the outcome of a remove-element request to a document viewer. On success it removes the
 * element at the index given as text, reindexes the array and reports the change. On error it
 * shows the error for the element id. The status is refreshed either way unless the viewer is
 * gone.
 */
package app.utils.docsview;

import app.utils.document.ArrayField;
import t3.utils.mongo.tasks.ResultHandler;

class ElementRemoveTask extends ResultHandler {
    final ArrayField collection;
    final String indexText;
    final String elementId;
    final DocsViewControllerMongo owner;

    final DocumentViewer targetView;

    @SuppressWarnings("boxing")
    ElementRemoveTask(DocsViewControllerMongo owner, DocumentViewer targetView, String elementId, String indexText, ArrayField collection) {
        this.owner = owner;
        this.targetView = targetView;
        this.elementId = elementId;
        this.indexText = indexText;
        this.collection = collection;
    }

    @Override
    public void run() {
        if (targetView.isDisposed()) {
            return;
        }

        if (hasError()) {
            targetView.showError(elementId, getError());

        } else {
            // indexText must parse as an int; text that does not parse throws
            // NumberFormatException here, before the array or the status is touched.
            int index = Integer.parseInt(indexText);

            collection.removeElement(index);
            collection.reindex();

            targetView.elementChanged(collection, ChangeType.ELEMENT_REMOVED);
        }

        targetView.updateStatus();
    }
}
