package app.utils.connman;

import org.eclipse.swt.widgets.Composite;

import t3.utils.ssh.SshTunnelForm;

/**
 * When the panel's selection changes, re-applies the SSH settings' current state so dependent
 * controls follow.
 */
class ConnectionPanelTracker extends SshTunnelForm {
   final SshCredentialPanelFactory owner;

   ConnectionPanelTracker(SshCredentialPanelFactory owner, Composite composite) {
      super(composite);
      this.owner = owner;
   }

   @Override
   protected void setControlsEnabled(boolean selected) {
      super.setControlsEnabled(selected);
      // also called while the base builds the fields, before the owner is set
      if (this.owner != null) {
         this.owner.owner.updateControls();
      }
   }
}
