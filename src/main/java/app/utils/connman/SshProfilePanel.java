package app.utils.connman;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.credential.SshCredential;
import t3.eldanex.gui.ssh.store.CredentialService;
import t3.utils.ssh.SshProfileForm;

/**
 * The SSH panel of the connection settings when stored SSH credentials are available: a profile
 * selector above the tunnel fields; switching the tunnel on or off updates the settings panel.
 */
class SshProfilePanel extends SshProfileForm {

    final SshCredentialPanelFactory owner;

    SshProfilePanel(final SshCredentialPanelFactory owner, final Composite composite, final CredentialService credentialService,
            final SshCredential credential, final String registeredFrom) {
        super(composite, credentialService, credential, registeredFrom);
        this.owner = owner;
    }

    @Override
    protected void setControlsEnabled(final boolean enabledState) {
        super.setControlsEnabled(enabledState);
        // also called while the base builds the fields, before the owner is set
        if (owner != null) {
            owner.owner.updateControls();
        }
    }
}
