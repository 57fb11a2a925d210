/*
 * Updates whichever pane the page's tab folder shows when the history table's selection changes,
 * first stopping any running restore operation. An empty selection resets the preview or
 * comparison pane. Otherwise the first selected ConflictItem is shown: in the preview pane a
 * delete as a change view and an update as a background comparison; in the conflicts tab as a
 * comparison taken from the page's conflict cache when present. Background results return through
 * UiThread.asyncExec, which drops them if the page is gone, reports errors except interruptions,
 * and refreshes the buttons.
 */
package app.history.ui;

import java.util.Optional;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;

import app.history.ErrorReportingRunnable;
import app.capture.ActionType;
import app.capture.CaptureId;
import app.sync.SyncContext;
import app.ui.compare.RestoreConflictsTab;
import app.ui.compare.ActionPreviewPane;
import app.utils.InterruptedTaskException;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.UiThread;

class SelectionChangeListener extends SelectionAdapter {
    final CollectionHistoryTab page;

    SelectionChangeListener(CollectionHistoryTab page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        IStructuredSelection selection = page.tableViewer.getStructuredSelection();

        // Stops a restore that is still active and refreshes the buttons to match.
        if (page.restoreOperation != null && !page.restoreOperation.isIdle()) {
            page.restoreOperation.stop();
            page.updateButtons();
        }

        if (selection.isEmpty()) {
            Control tabContent = page.tabFolder.getSelection().getControl();
            if (tabContent instanceof ActionPreviewPane) {
                ActionPreviewPane previewPane = (ActionPreviewPane) tabContent;
                previewPane.reset();
            } else if (tabContent instanceof RestoreConflictsTab) {
                RestoreConflictsTab compare = (RestoreConflictsTab) tabContent;
                compare.reset();
            }
        } else {
            // Only the first element is used when several rows are selected.
            ConflictItem selectedItem = (ConflictItem) selection.getFirstElement();
            Control tabContent = page.tabFolder.getSelection().getControl();
            if (tabContent instanceof ActionPreviewPane) {
                ActionPreviewPane previewPane = (ActionPreviewPane) tabContent;
                // Payloads other than Delete and Update leave the preview pane unchanged.
                if (selectedItem.document.getPayload() == ActionType.Delete) {
                    ErrorReportingRunnable.runOrShowError(
                            () -> previewPane.showChanges(selectedItem.document.getAction()),
                            page.getShell());
                } else if (selectedItem.document.getPayload() == ActionType.Update) {
                    ErrorReportingRunnable.runOrShowError(
                            () -> previewPane.runComparison(selectedItem).handle((res, error) -> {
                                UiThread.asyncExec(() -> {

                                    // The page can be disposed while the comparison runs; the
                                    // result is then dropped.
                                    if (UiThread.isDisposed(page)) {
                                        return;
                                    }

                                    if (error != null) {
                                        // An InterruptedTaskException is dropped silently; any
                                        // other error opens an error dialog.
                                        if (!(error instanceof InterruptedTaskException)) {
                                            MessageDialogs.showError(page.getShell(), "Error", error);
                                        }
                                    } else {
                                        previewPane.displayResults(res, selectedItem);
                                    }
                                    // Buttons are refreshed whether the comparison succeeded or
                                    // failed.
                                    page.updateButtons();
                                });
                                return null;
                            }),
                            page.getShell());
                }
            } else if (tabContent instanceof RestoreConflictsTab) {
                RestoreConflictsTab compare = (RestoreConflictsTab) tabContent;
                CaptureId action = selectedItem.document.getAction();
                // Looked up by the record's capture id; a hit is shown at once with no new
                // comparison.
                Optional<SyncContext> cached = page.conflictCache.lookup(action);
                if (cached.isPresent()) {
                    compare.displayResults(cached.get(), selectedItem);
                    page.updateButtons();
                } else {
                    ErrorReportingRunnable.runOrShowError(
                            () -> compare.runComparison(selectedItem).handle((res, error) -> {
                                UiThread.asyncExec(() -> {

                                    if (UiThread.isDisposed(page)) {
                                        return;
                                    }

                                    if (error != null) {
                                        if (!(error instanceof InterruptedTaskException)) {
                                            MessageDialogs.showError(page.getShell(), "Error", error);
                                        }
                                    } else {
                                        // Stored before display so a later lookup for the same
                                        // record can be served from the cache.
                                        page.conflictCache.store(res);
                                        compare.displayResults(res, selectedItem);
                                    }
                                    page.updateButtons();
                                });
                                return null;
                            }),
                            page.getShell());
                }
            }
        }
    }
}
