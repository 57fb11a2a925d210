/*
 * Finishes a field-removal operation on the UI side. When run against a live viewer, it stops the
 * progress indicator and then does one of three things: reports the handler's error, updates just
 * the removed field, or shows a count message and refreshes, as the error state and notify flag
 * decide.
 */
package app.utils.docsview;

import app.utils.document.DocumentField;
import t3.utils.mongo.tasks.ResultHandler;

class RemoveDocumentTask extends ResultHandler {
                   final DocumentViewer     view;
                   final DocsViewControllerMongo    owner;
                   final String             docId;
                   final boolean            notify;
                   final DocumentField       document;

                   RemoveDocumentTask(DocsViewControllerMongo owner, DocumentViewer view, String docId, boolean notify, DocumentField document) {

                       this.owner = owner;
                       this.view = view;
                       this.docId = docId;
                       this.notify = notify;
                       this.document = document;

                   }

                   @Override
                   public void run() {

                       // Skip UI updates if the view is disposed
                       if (view.isDisposed()) {
                           // A disposed viewer receives no progress, error, update or refresh
                           // calls at all.
                           return;
                       }

                       view.stopProgress();

                       if (this.hasError()) {
                           view.showError(docId, this.getError());
                       } else if (!notify) {
                           // Without notify, only the field's own display is updated, with no
                           // message and no full refresh.
                           view.updateField(document);
                       } else {
                           // progress is inherited from ResultHandler and serves as the number of
                           // affected documents; 1 gives "document.", and any other value,
                           // including 0, gives "documents.".
                           view.showMessage(docId, "'" + document.getFieldName() + "' removed from " + progress + (progress == 1? " document." : " documents."));
                           view.refresh();
                       }

                   }

               }
