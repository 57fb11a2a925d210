/*
 * Keeps the tunnel configuration matched to the SSH tunnel checkbox, enabling or disabling the SSH
 * tunnel, and then refreshes the panel's controls.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleListener extends SelectionAdapter {
   final ConnectionSettingsPanel owner;

   ToggleListener(ConnectionSettingsPanel owner) {
      super();
      this.owner = owner;
   }

   public void widgetSelected(SelectionEvent event) {
      if (this.owner.sshTunnelButton.getSelection()) {
         this.owner.tunnelConfig.enableSshTunnel();
      } else {
         this.owner.tunnelConfig.disableSshTunnel();
      }

      this.owner.updateControls();
   }
}
