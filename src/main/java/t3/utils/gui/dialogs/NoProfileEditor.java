/*
 * Adapts SshProfileForm for a ProfileDialog in which choosing a profile is optional. The empty
 * choice reads "No Profile", and the host, port, user, auth mode, password and private key
 * controls are built directly. Each time a credential is set, the owning dialog lays itself out
 * again. Each OK-state update enables the dialog's OK button, because no profile is required.
 */
package t3.utils.gui.dialogs;

import java.util.stream.Stream;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.ssh.store.CredentialService;
import t3.eldanex.gui.credential.SshCredential;
import t3.utils.ssh.FloatingWindow;
import t3.utils.ssh.SshProfileForm;
import t3.utils.swt.UiThread;

class NoProfileEditor extends SshProfileForm {
    final ProfileDialog profileOwner;

    NoProfileEditor(ProfileDialog owner, Composite parent, CredentialService credentialService,
                    SshCredential searchCredential, String hostNameDisplayFormat) {
        super(parent, credentialService, searchCredential, hostNameDisplayFormat);
        profileOwner = owner;
    }

    @Override
    protected String getEmptyProfileText() {
        return "No Profile";
    }

    @Override
    protected void onCredentialSet(FloatingWindow authMode) {
        super.onCredentialSet(authMode);

        // Runs after the base class has handled the credential, so the owner's layout reflects the
        // result.
        profileOwner.refreshLayout();
    }

    @Override
    protected boolean isProfileRequired() {
        return false;
    }

    @Override
    protected Stream getFields() {
        return Stream.of(
                hostField,
                portField,
                userField,
                authModeField,
                passwordField,
                privateKeyField,
                passphraseField
        );
    }

    @Override
    public boolean supportsNoProfile() {
        return true;
    }

    @Override
    protected void updateOkButtonState() {
        // Whenever primaryOption is active, fallbackOption is activated in its place.
        if (isActive(primaryOption)) {
            activate(fallbackOption);
        }

        // Skips the button when UiThread reports it disposed. Otherwise OK is enabled, since
        // isProfileRequired returns false here.
        if (!UiThread.isDisposed(profileOwner.getButton(IDialogConstants.OK_ID))) {
            profileOwner.getButton(IDialogConstants.OK_ID).setEnabled(!isProfileRequired());
        }
    }

    @Override
    protected void createControls(Composite parent) {
        createHostControls(parent);
        createPortControls(parent);
        createUserControls(parent, false);
        createAuthModeControls(parent);

        createAuthControls(parent, FloatingWindow.PASSWORD);
        createAuthControls(parent, FloatingWindow.PRIVATE_KEY);
    }

    @Override
    protected boolean isNoProfileFixed() {
        return false;
    }
}
