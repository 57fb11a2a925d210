package t3.utils.ssh;

import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.credential.CredentialData;
import app.utils.FieldSpec;
import app.utils.connman.ConnectionConfig;
import t3.utils.ai.secret.EncryptedSecret;
import app.utils.gui.CheckboxEditor;
import app.utils.gui.EnumEditor;
import app.utils.gui.FieldEditor;
import app.utils.gui.FileEditor;
import app.utils.gui.HostPortEditor;
import app.utils.gui.LayoutHelper;
import app.utils.gui.SecureTextEditor;
import app.utils.gui.TextFieldEditor;
import t3.utils.policy.PolicySettings;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

/**
 * Two-column form whose editors read and write credentialData through FieldDescriptors.
 */
public class SshSettingsForm extends Composite {

    protected final LayoutHelper layoutHelper = new LayoutHelper();

    protected final FieldSpec addressField = new FieldSpec(
            ConnectionConfig.class,
            CredentialData::setServerDescription, CredentialData::getServerDescription, "SSH Address:"
    );
    protected final FieldSpec usernameField = new FieldSpec(
            String.class,
            CredentialData::setUsername, CredentialData::getUsername, "SSH Username:"
    );
    protected final FieldSpec authModeField = new FieldSpec(
            FloatingWindow.class,
            CredentialData::setAuthMode, CredentialData::getAuthMode, "SSH Auth Mode:"
    );
    protected final FieldSpec passwordField = new FieldSpec(
            EncryptedSecret.class,
            CredentialData::setSshPassword, CredentialData::getSshPassword, "SSH Password:"
    );
    protected final FieldSpec passphraseField = new FieldSpec(
            EncryptedSecret.class,
            CredentialData::setPrivateKeyPassword, CredentialData::getPrivateKeyPassword, "Passphrase:"
    );
    protected final FieldSpec keyPathField = new FieldSpec(
            String.class,
            CredentialData::setPrivateKeyPath, CredentialData::getPrivateKeyPath, "Private Key:"
    );
    /**
     * The checkbox label is negated ("not protected"), so both the setter and the getter invert
     * the stored flag.
     */
    protected final FieldSpec protectedField = new FieldSpec(
            Boolean.class,
            (CredentialData credential, Boolean inverted) -> credential.setUsePrivateKeyPassword(!inverted),
            (CredentialData credential) -> !credential.isUsePrivateKeyPassword(), "My private key is not protected by a passphrase"
    );

    protected CredentialData credentialData;
    /** The edited credential, as {@link #credentialData}. */
    protected CredentialData credential;

    protected ToolItem passwordHelp;
    protected ToolItem keyPathHelp;
    protected ToolItem passphraseHelp;
    protected HostPortEditor hostEditor;
    protected TextFieldEditor usernameEditor;
    protected EnumEditor authModeEditor;
    protected SecureTextEditor passwordEditor;
    protected FileEditor keyPathEditor;
    protected SecureTextEditor passphraseEditor;
    protected CheckboxEditor protectedEditor;
    /** The editors under the names the subclasses give them: host and port share one editor. */
    protected FieldEditor hostField;
    protected FieldEditor portField;
    protected FieldEditor userField;
    protected FieldEditor privateKeyField;
    protected FieldEditor privateKeyPasswordField;
    /** The edited credential, as {@link #credentialData}. */
    protected CredentialData model;
    /** The editors under the names of the tunnel forms ({@link SshTunnelForm}). */
    protected FieldEditor hostEntry;
    protected FieldEditor portEntry;
    protected FieldEditor userEntry;
    protected FieldEditor passwordEntry;
    protected FieldEditor keyPathEntry;
    protected FieldEditor keyPassphraseEntry;
    protected CheckboxEditor keyPassphraseToggle;
    /** Extra rows of a form that adds them; null where none were created. */
    protected FieldEditor advancedEntryA;
    protected FieldEditor advancedEntryB;
    protected FieldEditor advancedEntryC;
    /** A second "not protected" check box of a form that adds one; null where none was created. */
    protected CheckboxEditor extraProtectedEditor;


    /**
     * createControls is overridable and runs inside this constructor, before any subclass field
     * initialisers run.
     */
    public SshSettingsForm(final Composite parent, final CredentialData credentialData) {
        super(parent, SWT.NONE);
        setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        setLayout(LayoutFactory.fillDefaults().numColumns(2).equalWidth(false).spacing(10, 10).margins(10, 10).extendedMargins(0, 0, 0, 0).create());
        this.credentialData = credentialData;
        this.credential = credentialData;
        this.model = credentialData;
        // All editors must exist before activateEditors, because allEditors and updateVisibility
        // dereference each of them.
        createControls(this);
        activateEditors();
        refresh();
    }

    protected void createControls(final Composite container) {
        createFields(container);
    }

    /** The credential's fields: address, user, auth mode, then the editors of each auth mode. */
    protected void createFields(final Composite container) {
        createCredentialFields(container);
        addAuthFields(container, FloatingWindow.PASSWORD);
        addAuthFields(container, FloatingWindow.PRIVATE_KEY);
    }

    protected boolean showHints() {
        return true;
    }

    protected void createCredentialFields(final Composite parent) {
        createConnectionFields(parent);
        createSessionFields(parent);
    }

    /** The SSH server's host and port (one editor). */
    protected void createConnectionFields(final Composite parent) {
        hostEditor = new HostPortEditor(parent, addressField, this::getCredential);
        hostField = hostEditor;
        portField = hostEditor;
        hostEntry = hostEditor;
        portEntry = hostEditor;
    }

    /** The user and the authentication mode. */
    protected void createSessionFields(final Composite parent) {
        createUserControls(parent, false);
        createAuthModeControls(parent);
    }

    /** The SSH server's host, with its port in the same editor. */
    protected void createHostControls(final Composite parent) {
        createConnectionFields(parent);
    }

    /** The port is edited in the host's editor ({@link #createHostControls}): no row of its own. */
    protected void createPortControls(final Composite parent) {
    }

    /** The SSH user; with {@code withHelp}, a help icon tells what the name is for. */
    protected void createUserControls(final Composite parent, final boolean withHelp) {
        usernameEditor = new TextFieldEditor(parent, usernameField, this::getCredential);
        userEntry = usernameEditor;
        userField = usernameEditor;
        if (withHelp) {
            UiThread.addHelp(usernameEditor.getControl(), "The user name on the SSH server.");
        }
    }

    /** The authentication mode: changing it shows either the password editor or the key editors. */
    protected void createAuthModeControls(final Composite parent) {
        authModeEditor = new AuthModeEditor(this, parent, authModeField, this::getCredential);
        authModeEditor.onValueChange(this::onEditorChanged);
    }

    /** The editors of one authentication mode. */
    protected void createAuthControls(final Composite parent, final FloatingWindow mode) {
        addAuthFields(parent, mode);
    }

    protected void addSeparator(final Composite parent, boolean withMarginWidth) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());
        panel.setLayout(LayoutFactory.fillDefaults().equalWidth(false).margins(10, 10).extendedMargins(0, 0, 0, 0).create());
        if (withMarginWidth) {
            UiThread.drawSeparator(panel, new Point(4, 1), new Point(0, 0));
        }
    }

    protected void createSpacer(final Composite parent) {
        addSeparator(parent, true);
    }

    protected void addAuthFields(final Composite parent, final FloatingWindow value) {
        String hintText = "Passwords are encrypted for storage.\n\nIf you don't want Studio 3T to store the password, leave this field blank. You will then be prompted for a password when you attempt to connect to the server.";
        // Under this policy, the note about disabled reveal goes before the usual hint.
        if (PolicySettings.isShowPasswordDisabled()) {
            hintText = "The option to reveal passwords has been disabled in this installation.\n\n" + hintText;
        }
        switch (value) {
            case PASSWORD:
                passwordEditor = new SecureTextEditor(parent, passwordField, this::getCredential);
                passwordEntry = passwordEditor;
                if (showHints()) {
                    passwordHelp = UiThread.addHelp(passwordEditor.getControl(), hintText);
                }
                break;
            case PRIVATE_KEY:
                keyPathEditor = new PrivateKeyFileEditor(this, parent, keyPathField, this::getCredential);
                privateKeyField = keyPathEditor;
                keyPathEntry = keyPathEditor;
                // The key path help is always added; only its wording depends on showHints.
                keyPathHelp = UiThread.addHelp(keyPathEditor.getControl(), "The path to the private key" + (showHints() ? "\n\nThe path will be stored, not its contents." : "."));
                passphraseEditor = new SecureTextEditor(parent, passphraseField, this::getCredential);
                privateKeyPasswordField = passphraseEditor;
                keyPassphraseEntry = passphraseEditor;
                if (showHints()) {
                    passphraseHelp = UiThread.addHelp(passphraseEditor.getControl(), hintText);
                }
                protectedEditor = new CheckboxEditor(parent, protectedField, this::getCredential);
                protectedEditor.addCheckedListener(this::onProtectedChanged);
                keyPassphraseToggle = protectedEditor;
                break;
        }
    }

    private Stream<FieldEditor> privateKeyEditors() {
        return Stream.of(passphraseEditor, keyPathEditor, protectedEditor);
    }

    /** The auth mode was changed in its editor. */
    protected void onEditorChanged(final FloatingWindow selected) {
        onCredentialSet(selected);
    }

    /** Applies a newly set auth mode to the form: the editors of that mode are shown. */
    protected void onCredentialSet(final FloatingWindow authMode) {
        updateVisibility(authMode);
    }

    // toggle visibility of password stuff depending on auth mode
    protected void updateVisibility(FloatingWindow selected) {
        final boolean isKey = FloatingWindow.PRIVATE_KEY.equals(selected);
        privateKeyEditors().forEach(next -> next.setVisible(isKey));
        passwordEditor.setVisible(!isKey);
        Stream.concat(
                privateKeyEditors().flatMap(FieldEditor::controls), passwordEditor.controls()
        ).map(Control::getParent).distinct().forEach(Composite::layout);
        getParent().layout(true, true);
    }

    protected Stream<FieldEditor> allEditors() {
        return Stream.of(hostEditor, usernameEditor, authModeEditor, passwordEditor, passphraseEditor, keyPathEditor, protectedEditor);
    }

    /** The rows a form adds to {@link #allEditors()} (a subclass's own rows), null ones skipped. */
    protected Stream<FieldEditor> controls() {
        return allEditors();
    }

    private Stream<FieldEditor> editorsAndControls() {
        return Stream.concat(allEditors(), controls()).filter(java.util.Objects::nonNull).distinct();
    }

    /** Whether the form created its extra rows. */
    protected boolean hasAdvancedFields() {
        return advancedEntryA != null && advancedEntryB != null && advancedEntryC != null;
    }

    /** The model of the tunnel check box: the edited credential. */
    protected Object tunnelSupplier() {
        return model;
    }

    /** Empties every row and stores that. */
    public void clear() {
        controls().filter(java.util.Objects::nonNull).forEach(FieldEditor::reset);
    }

    protected void activateEditors() {
        editorsAndControls().forEach(FieldEditor::activate);
        // Starts with the visibility matching the stored auth mode.
        updateVisibility(credentialData.getAuthMode());
    }

    /**
     * The argument is the checkbox state: checked means the key has no passphrase, so the
     * passphrase is disabled and cleared.
     */
    private void onProtectedChanged(boolean nowProtected) {
        passphraseEditor.setEnabled(!nowProtected);
        // passphraseHelp exists only when showHints is true.
        if (showHints()) {
            passphraseHelp.setEnabled(!nowProtected);
        }
        if (nowProtected) {
            passphraseEditor.clear();
        }
    }

    public CredentialData getCredential() {
        return credentialData;
    }

    public void refreshEditors() {
        editorsAndControls().forEach(FieldEditor::refresh);
    }

    /** Shows the credential's current values in the editors. */
    protected void refresh() {
        refreshEditors();
    }

    /** The form's fields in the order they are checked: editors, or the specs of editors. */
    protected Stream getFields() {
        return allEditors();
    }

    /**
     * Writes each field's input to the credential in {@link #getFields()} order; the first value
     * the credential refuses throws.
     */
    public void validate() {
        for (final Object field : getFields().toArray()) {
            if (field instanceof FieldEditor) {
                ((FieldEditor) field).validate();
            } else {
                allEditors().filter(editor -> editor != null && editor.getField() == field)
                        .forEach(FieldEditor::validate);
            }
        }
    }

    protected boolean isAddressMissing() {
        return hasEmptyAddress();
    }

    protected boolean hasEmptyAddress() {
        // Checks the raw editor text, not the stored address.
        return hostEditor.getHostText().isEmpty() || hostEditor.getPortText().isEmpty();
    }
}
