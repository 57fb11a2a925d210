/*
 * Responds to a mode checkbox on the connection settings panel. Checking it clears all tunnels,
 * unchecks the proxy and SSH tunnel buttons and disables the proxy settings. In either case
 * updateControls runs last, so it sees the new state.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.swt.UiThread;

class ModeToggleListener extends SelectionAdapter {
   final Button button;

   final ConnectionSettingsPanel owner;

   ModeToggleListener(ConnectionSettingsPanel owner, Button button) {
      super();
      this.owner = owner;
      this.button = button;
   }

   public void widgetSelected(SelectionEvent event) {
      if (this.button.getSelection()) {
         this.owner.tunnelConfig.disableAllTunnels();
         this.owner.proxyButton.setSelection(false);
         this.owner.sshTunnelButton.setSelection(false);
         UiThread.setEnabled(this.owner.proxySettings, false);
      }

      this.owner.updateControls();
   }
}
