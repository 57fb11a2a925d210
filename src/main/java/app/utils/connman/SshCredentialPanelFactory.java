/*
 * Builds the SSH credential panel for the connection settings panel; as a Function it maps a
 * parent Composite to the created panel.
 */
package app.utils.connman;

import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.credential.SshCredential;
import t3.eldanex.gui.ssh.store.CredentialService;

class SshCredentialPanelFactory implements Function {
   final ConnectionSettingsPanel owner;

   SshCredentialPanelFactory(ConnectionSettingsPanel owner) {
      this.owner = owner;
   }

   /**
    * With a credential service, the credential is looked up by credentialId when that id is
    * non-empty and known, otherwise by the connection config, and an SshProfilePanel is built.
    * Without a service, a plain ConnectionPanelTracker form is built. Either panel is stored on
    * the owner before it is returned.
    */
   public Composite createDialog(final Composite composite) {
      this.owner.credentialService.ifPresentOrElse((Consumer<CredentialService>)(credentialService) -> { 
         SshCredential credential;
         if (this.owner.credentialId != null && !this.owner.credentialId.isEmpty() && credentialService.containsKey(this.owner.credentialId)) {
            credential = (SshCredential)credentialService.get(this.owner.credentialId);
         } else {
            credential = credentialService.getCredentialForConnection(this.owner.connectionConfig);
         }
         this.owner.credentialPanel = new SshProfilePanel(this, composite, credentialService, credential, "connectionDialog");
      }, () -> {
         this.owner.credentialPanel = new ConnectionPanelTracker(this, composite);
      });
      return this.owner.credentialPanel;
   }

   @Override
   public Object apply(Object value) {
      return this.createDialog((Composite)value);
   }
}
