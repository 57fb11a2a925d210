/*
 * Results panel of the restore-conflicts tab whose refresh recalculates conflicts for its action.
 * With no action it warns instead. Otherwise it hands the finished context to each of the owner's
 * consumers and queues displayResults on the UI thread. Failures other than
 * InterruptedTaskException are shown in an error dialog.
 */
package app.ui.compare;

import org.eclipse.swt.widgets.Composite;

import t3.comparison.ui.results.ResultsPanel;
import app.history.ErrorReportingRunnable;
import app.secure.store.StoreException;
import app.sync.SyncContext;
import app.history.ui.ConflictItem;
import app.utils.InterruptedTaskException;
import app.utils.connman.Connection2;
import app.utils.docsview.QueryType;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.UiThread;

class ConflictResultsPanel extends ResultsPanel {

  final ConflictItem action;
  final RestoreConflictsTab owner;

  ConflictResultsPanel(RestoreConflictsTab owner, Composite panel, QueryType qryType,
      Connection2 connection, boolean isHistory, boolean checkExisting,
      SyncContext context, ConflictItem action) throws StoreException {
    super(panel, qryType, connection, isHistory, checkExisting, context);
    this.owner = owner;
    this.action = action;
  }

  @Override
  public void refresh() {
    if (action == null) {
      MessageDialogs.showWarning(getShell(), "No action is selected",
          "Please select an action from the list to see conflicts.");
    } else {
      var theAction = action;
      ErrorReportingRunnable
          .runOrShowError(() -> owner.runComparison(theAction).whenComplete((context, ex) -> {
            if (ex == null) {
              owner.consumers.forEach(consumer -> {
                consumer.accept(context);
              });
              UiThread.runLater(() -> owner.displayResults(context, theAction));

            } else if (!(ex instanceof InterruptedTaskException)) {
              UiThread.runLater(() -> MessageDialogs.showError(getShell(), "Error", ex));
            }
          }), getShell());
    }
  }
}
