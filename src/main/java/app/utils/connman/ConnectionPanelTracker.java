package app.utils.connman;

import org.eclipse.swt.widgets.Composite;

import t3.utils.ssh.SelectionBase;

/**
 * When the panel's selection changes, re-applies the SSH settings' current state so dependent
 * controls follow.
 */
class ConnectionPanelTracker extends SelectionBase {
   final ConnectionDialogFactory owner;

   ConnectionPanelTracker(ConnectionDialogFactory owner, Composite composite) {
      super(composite);
      this.owner = owner;
   }

   @Override
   protected void onSelectionChanged(boolean selected) {
      super.onSelectionChanged(selected);
      int state = this.owner.owner.sshSettings.getState();
      this.owner.owner.sshSettings.applyState(state);
   }
}
