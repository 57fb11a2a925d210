/*
 * On a selection event, applies the view's pending edits and then opens the document editor only
 * when checkReadOnly reports false and exactly one document is selected; with any other selection
 * it shows an info dialog instead.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

/** Edits the selected document, or asks the user to select a specific document first. */
                   class EditSelectionListener extends SelectionAdapter {
                       final LiveCollectionView owner;

                       EditSelectionListener(LiveCollectionView owner) {

                           this.owner = owner;
                       }

                       @Override
                       public void widgetSelected(SelectionEvent e) {

                           // Runs before the read-only check, so pending edits are applied even
                           // when editing is then refused.
                           owner.applyPendingEdits();

                           DocumentSelection ds = owner.getDocumentSelection();

                           // A true result stops here with no message from this listener; the
                           // string names the operation being checked.
                           if (!owner.checkReadOnly("document modification")) {
                               if (!ds.isSingleDocument()) {

                                   MessageDialogs.showInfo(owner.getShell(), "Edit",
                                       "Please select the specific document to edit.");

                                   return;
                               }

                               owner.editDocument();
                           }
                       }
                   }
