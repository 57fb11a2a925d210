/*
 * Extends SshTunnelForm with a saved-profile selector and a Save button. The selector lists a
 * blank entry (defaultCredential) first, then the service's credentials. Picking one copies its
 * values into the edited credentialData and refreshes the editors. Once addChangeListeners has
 * run, each edit calls updateSaveButton. It compares the editor inputs with the chosen profile and
 * moves the selector back to the blank entry on any difference. saveProfile names the current
 * values and creates or replaces that profile, and subclasses adjust behaviour through hooks such
 * as supportsNoProfile, isNoProfileFixed and updateOkButtonState.
 */
package t3.utils.ssh;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.gui.credential.CredentialData;
import t3.eldanex.gui.credential.CredentialWrapper;
import t3.eldanex.gui.credential.SshCredential;
import t3.eldanex.gui.ssh.ProfileTable;
import t3.eldanex.gui.ssh.SaveSshProfileDialog;
import t3.eldanex.gui.ssh.store.CredentialService;
import app.utils.connman.ConnectionConfig;
import t3.utils.ai.secret.EncryptedSecret;
import app.utils.gui.DurationCombo;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.UiThread;

public class SshProfileForm extends SshTunnelForm
{
    /**
     * The blank entry; compared with equals in several places, it is the "nothing chosen"
     * reference for updateSaveButton.
     */
    protected final SshCredential defaultCredential = new SshCredential();
    /**
     * Handed unchanged to the service with each create or rename.
     */
    private final String registeredFrom;

    private final CredentialService credentialService;
    /**
     * Starts as the constructor's argument, or defaultCredential when that is null.
     */
    private SshCredential currentCredential;

    private Button saveButton;
    private DurationCombo<SshCredential> profileCombo;

    /**
     * The profile choices that {@link #updateOkButtonState()} moves between: the saved profile the
     * form started on, and none (the blank entry, {@link #defaultCredential}).
     */
    protected SshCredential primaryOption;
    /**
     * The same object as defaultCredential.
     */
    protected final SshCredential fallbackOption = defaultCredential;

    public SshProfileForm(final Composite parent, CredentialService credentialService, final SshCredential currentCredential,
                          String registeredFrom) {
        super(parent);
        this.registeredFrom = registeredFrom;
        this.currentCredential = (currentCredential != null) ? currentCredential : defaultCredential;
        this.credentialService = credentialService;
        this.primaryOption = this.currentCredential;
        // profileCombo is assigned only in createControls, which must already have run by this
        // point; a form without the selector (NoProfileEditor) has none.
        if (profileCombo != null) {
            // Filled here rather than in createProfileSelector because credentialService is only
            // set in this constructor. The selector is enabled only while the tunnel is on and the
            // blank entry isn't fixed.
            profileCombo.setInput(getProfileList(), currentCredential);
            profileCombo.setEnabled(isUseTunnel() && !isNoProfileFixed());
        }
    }

    /**
     * credentialData must be a CredentialWrapper, or the casts throw. The address and secrets are
     * set as new ConnectionConfig and EncryptedSecret objects built from the profile's values, not
     * the profile's own. The tunnel flag comes from the form's check box, not from the profile.
     */
    private void applyCredential(SshCredential sshCredential) {
        currentCredential = sshCredential;
        ((CredentialWrapper) credentialData).setServerDescription(new ConnectionConfig(sshCredential.getServerDescription()));
        ((CredentialWrapper) credentialData).setAuthMode(sshCredential.getAuthMode());
        ((CredentialWrapper) credentialData).setUsername(sshCredential.getUsername());
        ((CredentialWrapper) credentialData).setSshPassword(new EncryptedSecret(sshCredential.getSshPassword()));
        ((CredentialWrapper) credentialData).setPrivateKeyPath(sshCredential.getPrivateKeyPath());
        ((CredentialWrapper) credentialData).setUsePrivateKeyPassword(sshCredential.isUsePrivateKeyPassword());
        ((CredentialWrapper) credentialData).setPrivateKeyPassword(new EncryptedSecret(sshCredential.getPrivateKeyPassword()));
        ((CredentialWrapper) credentialData).getDelegate().setTunnelEnabled(isUseTunnel());
        activateEditors();
        refreshEditors();
        updateSaveButton();
    }

    /**
     * The blank entry first, then the service's credentials in its iteration order.
     */
    private List getProfileList() {
        final List list = new LinkedList();
        list.add(defaultCredential);
        list.addAll(credentialService.values());
        return list;
    }

    protected void createProfileSelector(final Composite parent) {
        Label profileLabel = new Label(parent, SWT.NONE);
        profileLabel.setText("SSH Profile: ");

        // The blank entry shows getEmptyProfileText(), every other entry its name; choosing an
        // entry runs applyCredential.
        profileCombo = new DurationCombo<>(
                parent,
                new ArrayList(),
                defaultCredential,
                credential -> credential.equals(defaultCredential) ? getEmptyProfileText() : credential.getName());
        profileCombo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        profileCombo.onSelection(SshProfileForm.this::applyCredential);
    }

    protected void updateSaveButton() {
        // the editors store each edit in the data at once, so an edit shows as a difference from
        // the chosen profile
        boolean isModified = isModified(currentCredential != null ? currentCredential : credentialData);
        if (isModified) {
            // After this, currentCredential is the blank entry, so the save check below treats the
            // form as having no profile.
            selectCredential(defaultCredential);
        }

        // Turning the tunnel off drops a chosen profile back to the blank entry.
        if (!getCurrentCredential().equals(defaultCredential) && !isUseTunnel()) {
            selectCredential(defaultCredential);
        }

        if (!UiThread.isDisposed(saveButton)) {
            // Enabled when the fields differ from the chosen profile or the blank entry is chosen,
            // the fields differ from the blank entry, and host and port are filled. For example,
            // blank chosen with host "db" and port "22" typed gives enabled. An unchanged saved
            // profile gives disabled.
            saveButton.setEnabled((isModified || currentCredential.equals(defaultCredential)) && (isModified(defaultCredential) && !hasEmptyAddress()));
        }
        updateOkButtonState();
    }

    /** Sets the owning dialog's OK button after a change; a form without one has nothing to set. */
    protected void updateOkButtonState() {
    }

    /** Whether OK needs a saved profile chosen: where the form can't go without one. */
    protected boolean isProfileRequired() {
        // True here because supportsNoProfile returns false; a subclass that overrides
        // supportsNoProfile flips it.
        return !supportsNoProfile();
    }

    /** Whether the form may be left with no saved profile chosen. */
    public boolean supportsNoProfile() {
        return false;
    }

    /** Whether the selector stays on the blank entry (no profile), so it can't be changed. */
    protected boolean isNoProfileFixed() {
        return false;
    }

    /** The label of the blank entry of the profile selector. */
    protected String getEmptyProfileText() {
        return getNewProfileLabel();
    }

    /** Whether the profile choice is the one selected. */
    protected boolean isActive(final SshCredential option) {
        // Compared by equals, so null is never active.
        return option != null && option.equals(currentCredential);
    }

    /** Selects the profile choice. */
    protected void activate(final SshCredential option) {
        selectCredential(option);
    }

    protected boolean isModified(final CredentialData credential) {
        // Any mismatch between an editor's input and the credential counts. The port is compared
        // as text, so port 22 against the input "022" is a change. The check box is checked when
        // the key is NOT protected, so equal booleans here mean a mismatch.
        return !credential.getServerDescription().getHost().equals(hostEditor.getHostText())
                || !String.valueOf(credential.getServerDescription().getPort()).equals(hostEditor.getPortText())
                || !credential.getUsername().equals(usernameEditor.getText())
                || !credential.getAuthMode().equals(authModeEditor.getValue())
                || !credential.getSshPassword().equals(passwordEditor.getSecret())
                || !credential.getPrivateKeyPath().equals(keyPathEditor.getPath())
                || !credential.getPrivateKeyPassword().equals(passphraseEditor.getSecret())
                || credential.isUsePrivateKeyPassword() == protectedEditor.isChecked();

    }

    public SshCredential getCurrentCredential() {
        return currentCredential;
    }

    protected void selectCredential(SshCredential sshCredential) {
        // Only moves the selection; unlike applyCredential, it does not copy the profile's values
        // into the form.
        this.currentCredential = sshCredential;
        if (profileCombo != null) {
            profileCombo.selectItem(this.currentCredential);
        }
    }

    public void addChangeListeners() {
        // Every editor change reruns updateSaveButton; the second check box is hooked only when a
        // subclass created it, and all other editors must already exist.
        final Runnable blockToRun = this::updateSaveButton;
        hostEditor.addChangeListener(blockToRun);
        usernameEditor.addChangeListener(blockToRun);
        authModeEditor.addChangeListener(blockToRun);
        passwordEditor.addChangeListener(blockToRun);
        passphraseEditor.addChangeListener(blockToRun);
        keyPathEditor.addChangeListener(blockToRun);
        protectedEditor.addCheckedListener(bool -> blockToRun.run());

        if (extraProtectedEditor != null) {
            extraProtectedEditor.addCheckedListener(bool -> blockToRun.run());
        }
    }

    private void createSaveButton(final Composite parent) {
        /*
         * Save to profile button
         */
        saveButton = new Button(parent, SWT.PUSH);
        saveButton.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.END, SWT.FILL).span(2, 1).create());
        saveButton.setText("Save SSH Profile");
        saveButton.addSelectionListener(new SaveProfileListener(SshProfileForm.this));
        // Stays disabled until updateSaveButton finds something to save.
        saveButton.setEnabled(false);
    }

    final void saveProfile() {
        try {
            // Refreshes the editors from the credential first, and any failure is shown and ends
            // the save.
            refreshEditors();
        } catch (final Exception e) {
            showError(e);
            return;
        }

        final SaveSshProfileDialog saveSshProfileDialog = new SaveSshProfileDialog(
                getShell(), ProfileTable.allRows(credentialService)
        );
        final int saveReturnCode = saveSshProfileDialog.open();
        // Any return code other than 0 leaves without saving.
        if (saveReturnCode != 0) {
            return;
        }

        final SshCredential credential =
                SshCredential.fromSettings(((CredentialWrapper) credentialData).getDelegate(), saveSshProfileDialog.getProfileName());
        try {
            // An existing name is passed to renameCredential under that same name, so the stored
            // profile is replaced; otherwise a new one is created.
            if (credentialService.containsKey(credential.getName())) {
                credentialService.renameCredential(
                        credential.getName(), credential, registeredFrom);
            } else {
                credentialService.createCredential(
                        credential, registeredFrom);
            }
            // Reloads the list with the new profile and selects it. Unlike the constructor, this
            // uses profileCombo without a null check.
            profileCombo.setInput(getProfileList(), defaultCredential);
            selectCredential(credential);
        } catch (final Exception e) {
            showError(e);
        }
    }

    @Override
    protected void createControls(final Composite parent) {
        // Rows go into the two-column grid in this order: tunnel switch, hint, selector,
        // separator, address and user, password, key editors, then Save.
        createTunnelControl(parent);
        createHintLabel(parent);
        createProfileSelector(parent);
        createSpacer(parent);
        createCredentialFields(parent);
        addAuthFields(parent, FloatingWindow.PASSWORD);
        addAuthFields(parent, FloatingWindow.PRIVATE_KEY);
        createSaveButton(parent);
    }

    @Override
    protected void setControlsEnabled(final boolean enabledState) {
        if (profileCombo != null) {
            profileCombo.setEnabled(enabledState && !isNoProfileFixed());
        }
        // Disabling turns Save off outright, while enabling reruns updateSaveButton, which may
        // still leave it off.
        if (!enabledState) {
            if (!UiThread.isDisposed(saveButton)) {
                saveButton.setEnabled(false);
            }
        } else {
            updateSaveButton();
        }
        super.setControlsEnabled(enabledState);
    }

    protected void createHintLabel(final Composite parent) {
        final Label hintLabel = new Label(parent, SWT.WRAP);
        hintLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).hint(636, SWT.DEFAULT).create());
        hintLabel.setText("Select an existing SSH profile or enter the SSH credentials in the fields below.\n\n"
                + "If required, you can create new SSH profiles in the Preferences dialog or when you edit or create a connection in the Connection Manager.");
    }

    protected void showError(final Exception e) {
        MessageDialogs.showError(getShell(), "Error", e);
    }

    /**
     * The default label of the blank entry, used through getEmptyProfileText; a subclass may
     * override either one.
     */
    protected String getNewProfileLabel() {
        return "New Profile";
    }
}
