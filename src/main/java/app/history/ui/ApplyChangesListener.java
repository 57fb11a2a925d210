/*
 * Finishes a restore on a collection history page once the user chooses how to handle conflicts.
 * It acts only while the page and its tab item are alive and that tab is the one selected in the
 * tab folder. If the page's restore task is in progress, it clears the flag, builds a sync context
 * from the task's stored context and opens the conflict dialog. Confirming sends the dialog's
 * choices to the task; any other result re-enables the page and closes its progress dialog.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.sync.ContextBuilder;
import app.sync.SyncContext;
import app.utils.connman.Connection2;
import t3.utils.swt.UiThread;
import t3.utils.ar.tabs.ContentTabItem;

class ApplyChangesListener extends SelectionAdapter {
    final Connection2 connection;
    final CollectionHistoryTab page;

    ApplyChangesListener(CollectionHistoryTab page, Connection2 connection) {
        this.page = page;
        this.connection = connection;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (page.isDisposed()) {
            return;
        }
        ContentTabItem item = page.getTabItem();
        if (UiThread.isDisposed(item)) {
            return;
        }
        // Contents are compared, so an event for a tab that is not currently selected is ignored.
        if (page.getTabFolder().getSelection().getContent().equals(item.getContent())) {
            if (page.restoreTask.isInProgress()) {

                // Cleared first, so this branch runs once per restore until something sets the
                // flag again.
                page.restoreTask.setInProgress(false);

                SyncContext context = new ContextBuilder()
                        .setNamespace(page.restoreTask.getContext().dataSource)
                        .setConnection(connection)
                        .setFilter(page.restoreTask.getContext().resultSink)
                        .setActionType(page.restoreTask.getContext().resultHandler)
                        .build();

                ResolveConflictsDialog dialog = new ResolveConflictsDialog(
                        page.getShell(),
                        page.getCollectionName(),
                        connection,
                        page.restoreTask.getContext().leftDocuments,
                        page.restoreTask.getContext().rightDocuments,
                        context,
                        page.getTabItem());


                // Only return code 0 starts the insert.
                if (dialog.open() == 0) {
                    page.restoreTask
                            .insertUsingContext(
                                    dialog.getApplyMode(),
                                    dialog.getResolution(),
                                    dialog.getDocumentsToInsert(),
                                    dialog.getDocumentsToOverwrite(),
                                    dialog.getSkippedDocuments())
                            .thenAccept(v -> {
                                page.restoreTask.getContext().onDone.run();
                            })
                            .exceptionally(ex -> {
                                // Insert failures go to the context's onSelect consumer; returning
                                // null completes this stage normally.
                                page.restoreTask.getContext().onSelect.accept(ex);
                                return null;
                            });
                } else {
                    page.tabFolder.setEnabled(true);
                    page.progressDialog.close();
                    page.updateButtons();
                }
            }
        }
    }
}
