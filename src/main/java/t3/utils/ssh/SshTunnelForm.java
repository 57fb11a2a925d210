/*
 * Settings form for an SSH tunnel whose model is a CredentialWrapper around a ChatPanel. A tunnel
 * check box bound to the panel's useTunnel flag switches the other editors on or off. refresh,
 * clear and setChatPanel keep those editors in step with the wrapped panel.
 */
package t3.utils.ssh;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.credential.CredentialWrapper;
import app.utils.FieldSpec;
import app.utils.gui.FieldEditor;
import app.utils.gui.ToggleRowsCheckboxEditor;

@SuppressWarnings("unchecked")
public class SshTunnelForm extends SshSettingsForm {
  protected FieldSpec tunnelField;
  protected ToggleRowsCheckboxEditor tunnelEntry;

  public SshTunnelForm(Composite parent) {
    super(parent,
        new CredentialWrapper(new ChatPanel()));
  }

  protected void createTunnelControl(Composite parent) {
    // The setter and getter act on the wrapper's delegate, so the check box reads and writes the
    // ChatPanel's flag.
    this.tunnelField = new FieldSpec(
        Boolean.class,
        (BiConsumer<CredentialWrapper, Boolean>) (m, v) -> m.getDelegate().setUseTunnel(
            (boolean) v),
        (Function<CredentialWrapper, Boolean>) m -> m.getDelegate().isUseTunnel(),
        "&Use SSH tunnel to connect"); //$NON-NLS-1$

    this.tunnelEntry = new ToggleRowsCheckboxEditor(
        parent,
        this.tunnelField,
        this::tunnelSupplier);
    // Each toggle re-applies enabling to the other editors; refresh later sets enabling from the
    // model's flag.
    this.tunnelEntry.addChangeListener((Consumer<Boolean>) this::setControlsEnabled);
    this.tunnelEntry.setSelected(false);
  }

  @Override
  protected void createControls(Composite parent) {
    createTunnelControl(parent);
    createConnectionFields(parent);
    createSessionFields(parent);
    addAuthFields(parent, FloatingWindow.PASSWORD);
    addAuthFields(parent, FloatingWindow.PRIVATE_KEY);
  }

  @Override
  protected Stream<FieldEditor> controls() {
    // These are the editors that clear resets, in this order.
    return Stream.of(
        this.tunnelEntry,
        this.hostEntry,
        this.portEntry,
        this.userEntry,
        this.passwordEntry,
        this.keyPassphraseEntry,
        this.keyPathEntry,
        this.keyPassphraseToggle);
  }

  @Override
  public void refresh() {
    super.refresh();
    this.setControlsEnabled(
        ((CredentialWrapper) this.model)
            .getDelegate()
            .isUseTunnel());
  }

  @Override
  public void clear() {
    // The editors are reset before the wrapped panel itself.
    controls().forEach(FieldEditor::reset);
    ((CredentialWrapper) this.model).getDelegate().reset();
  }

  protected void setControlsEnabled(boolean enabled) {
    this.hostEntry.setEnabled(enabled);
    this.portEntry.setEnabled(enabled);
    this.userEntry.setEnabled(enabled);
    this.passwordEntry.setEnabled(enabled);

    // The advanced editors are touched only when present. advancedEntryC, like the passphrase
    // editor below, is enabled only while the passphrase toggle is unselected.
    if (hasAdvancedFields()) {
      this.advancedEntryA.setEnabled(enabled);
      this.advancedEntryB.setEnabled(enabled);
      this.advancedEntryC.setEnabled(!this.keyPassphraseToggle
          .isSelected() && enabled);
    }

    this.keyPathEntry.setEnabled(enabled);
    this.keyPassphraseToggle.setEnabled(enabled);
    this.keyPassphraseEntry.setEnabled(
        !this.keyPassphraseToggle.isSelected() && enabled);
  }

  public boolean isUseTunnel() {
    // a form without the check box (NoProfileEditor) takes the flag of the settings it edits
    return this.tunnelEntry == null ? getChatPanel().isUseTunnel() : this.tunnelEntry.isSelected();
  }
  
  public ChatPanel getChatPanel() {
    return ((CredentialWrapper) this.model).getDelegate();
  }

  public void setChatPanel(ChatPanel model) {
    ((CredentialWrapper) this.model)
        .setDelegate(model != null ? model : new ChatPanel());
    // refresh runs first, which also re-applies enabling from the new panel's tunnel flag.
    refresh();
    // the editors of the new settings' auth mode are shown
    updateVisibility(this.model.getAuthMode());
  }
}
