/*
 * Applies the outcome of an add-element request to a document viewer once the request finishes. On
 * error it shows the error against the element id; otherwise it appends the element to the array
 * field, reports the change and brings the new element into view. The status is refreshed in both
 * cases.
 */
package app.utils.docsview;

import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import t3.utils.mongo.tasks.ResultHandler;

class ElementAddTask extends ResultHandler {

    final ArrayField collection;
    final DocsViewControllerMongo owner;

    final DocumentField element;
    final String elementId;
    final DocumentViewer targetView;

    ElementAddTask(DocsViewControllerMongo owner, DocumentViewer targetView, String elementId, ArrayField collection, DocumentField element) {
        this.owner = owner;
        this.targetView = targetView;
        this.elementId = elementId;
        this.collection = collection;
        this.element = element;
    }

    @Override
    public void run() {
        // A disposed viewer has no widgets left to update, so the result is dropped, and the
        // status refresh is skipped too.
        if (targetView.isDisposed()) {
            return;
        }

        if (hasError()) {
            targetView.showError(elementId, getError());
        } else {
            collection.addElement(element);

            targetView.elementChanged(collection, ChangeType.ELEMENT_ADDED);

            // show the added element
            targetView.showElement(element);
        }
        targetView.updateStatus();
    }
}
