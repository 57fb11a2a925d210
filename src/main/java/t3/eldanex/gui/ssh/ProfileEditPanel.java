package t3.eldanex.gui.ssh;

import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Stream;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.credential.SshCredential;
import app.utils.FieldSpec;
import app.utils.gui.FieldEditor;
import t3.utils.ssh.SshSettingsForm;

/**
 * Editor panel with ssh credentials
 */
public class ProfileEditPanel extends SshSettingsForm {
  /**
   * Names of profiles that already exist; may be null, and then no uniqueness check is made.
   */
  private final Set names;
  private FieldEditor nameEditor;

  /**
   * @param parent                   composite
   * @param sshCredential            edited credentials
   * @param existingCredentialsNames existing credentials names
   */
  public ProfileEditPanel(final Composite parent, final SshCredential sshCredential, final Set existingCredentialsNames) {
    super(parent, sshCredential);
    names = existingCredentialsNames;
  }

  /**
   * Creates the fields in the editor panel
   *
   * @param parent Composite
   */
  @Override
  protected void createFields(final Composite parent) {
    // Setter checks, in order: empty name, duplicate name, missing address; any failure throws
    // before setName runs.
    final var connectionName = new FieldSpec(String.class, (BiConsumer<SshCredential, String>)(credential, value) -> {
      if(value.isEmpty()) {
        throw new RuntimeException("Profile name cannot be empty!");
      }
      // A name already in use is allowed only when it is this credential's current name; an
      // unnamed credential may never reuse one.
      if(names != null && names.contains(value) && (isUnnamed() || !value.equals(((SshCredential)getCredential()).getName()))) {
        throw new RuntimeException("A profile with the name " + value + " exist already, each profile name must be unique!");
      }
      if(isAddressMissing()) {
        throw new RuntimeException("Provide ssh address and port.");
      }
      credential.setName(value);
    }, (Function<SshCredential, String>)SshCredential::getName, "Profile Name:");
    nameEditor = FormFieldFactory.createField(this, connectionName, this::getCredential);
    // add other fields
    super.createFields(parent);
  }

  /**
   * Returns the fields exported from the panel
   *
   * @return Stream<FormField>
   */
  @Override
  protected Stream getFields() {
    // The name editor comes first, so it is validated before the connection fields.
    return Stream.of(nameEditor, hostField, portField, usernameField, passwordField, privateKeyPasswordField,
        privateKeyField, authModeField);
  }

  /**
   * The name editor is filled, refreshed and cleared with the other editors.
   */
  @Override
  protected Stream<FieldEditor> controls() {
    return Stream.concat(Stream.of(nameEditor), super.controls());
  }

  private boolean isUnnamed() {
    return ((SshCredential)getCredential()).getName().isEmpty();
  }
}
