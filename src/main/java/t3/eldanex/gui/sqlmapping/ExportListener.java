package t3.eldanex.gui.sqlmapping;

import app.utils.sqlexport.ActionCallback;
import app.utils.sqlexport.ExportUnit;
import t3.utils.swt.UiThread;
import t3.utils.transfer.jobs.RunningJobRegistry;

/**
 * Outcome of an export started from a unit's mapping editor: ends the job's running mark (as the
 * exporter's own completion listener does) and tells the editor on the UI thread.
 */
class ExportListener implements ActionCallback {
    final TableEditor owner;

    ExportListener(TableEditor owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(ExportUnit unit, String message) {
        // The running mark is removed on this thread before the editor is told, on success and
        // failure alike.
        RunningJobRegistry.getInstance().unregister(unit.getContext().getId());
        // SWT allows widget access only on the UI thread, so the editor is notified through
        // UiThread.
        UiThread.asyncExec(owner, owner::onExportDone);
    }

    @Override
    public void onFailure(ExportUnit unit, Throwable cause) {
        RunningJobRegistry.getInstance().unregister(unit.getContext().getId());
        UiThread.asyncExec(owner, owner::onExportFailed);
    }
}
