/*
 * Copies the tester's URI text to the clipboard. On success it shows a notification; on failure it
 * shows a dialog with the error message. It then records the outcome in the audit log when policy
 * enables logging, and closes the tester's shell only after a successful copy.
 */
package app.utils.connman;

import java.time.ZonedDateTime;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import app.utils.ClipboardUtils;
import t3.utils.gui.dialogs.notifications.NotificationCenter;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.policy.PolicySettings;

class CopyUriListener extends SelectionAdapter {
  final ConnectionTester owner;

  CopyUriListener(ConnectionTester owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent ev) {
    boolean success;
    try {
      ClipboardUtils.copyText(owner.uriText.getText());
      // success is set before the notification is shown, so an exception from the notification is
      // also caught and recorded as a failed copy.
      success = true;
      NotificationCenter.INSTANCE
        .show(AppWindow.getShell(), NotificationType.INFO, "The selected URI has been copied to clipboard.");
    } catch (Exception ex) {
      success = false;
      MessageDialog.openInformation(owner.getShell(), "Export URI",
                                    "Could not copy URI to the clipboard:\n\n"
                                      + ex.getMessage());
    }

    if (PolicySettings.isAuditLogEnabled()) {
      AuditLog.record(ZonedDateTime.now(), "Connection Manager", owner.connection.getName(),
        "To URI", success);
    }

    if (success) {
      // After a failure the shell stays open.
      owner.getShell().close();
    }
  }
}
