/*
 * Save dialog that lets the user pick an existing SSH profile to overwrite or type a new profile
 * name. The caller passes precomputed ValueTriple rows, which fill a ProfileTable and also supply
 * the connection counts for the overwrite prompt. Picking a row copies its name into the name
 * field through SaveDialogSelectionListener and syncSelection, and typing in the field selects the
 * row with that exact name, so the two stay in step. okPressed closes the dialog only when a name
 * is present and, if a row is selected, the user confirms the overwrite; getProfileName then
 * returns the chosen name.
 */
package t3.eldanex.gui.ssh;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.ValueTriple;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import app.utils.gui.ChangeListener;
import app.utils.gui.FontFactory;
import app.utils.gui.ThemeFont;
import app.utils.gui.ValidatedText;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;

public class SaveSshProfileDialog extends BaseDialog {
  private final List profiles;
  /**
   * Package-private so SaveDialogSelectionListener can read the selected name.
   */
  ProfileTable profileTable;
  private ValidatedText nameField;

  public SaveSshProfileDialog(Shell shell, List profiles) {
    super(shell);
    setDialogTitle("Save SSH Profile");
    this.profiles = profiles;
  }

  private void createTable(final Composite parent) {
    profileTable = new ProfileTable(parent, 300, 160);
    profileTable.setProfiles(profiles);
    profileTable.getTable().addSelectionListener(new SaveDialogSelectionListener(this));
  }

  private void createNameField(final Composite parent) {
    nameField = new ValidatedText(parent, "SSH Profile Name");
    nameField.setToolTipText("SSH Profile Name");
    nameField.setLayoutData(GridDataBuilder.create().hint(SWT.FILL, SWT.FILL).grab(true, false).build());
    // Typing an existing name selects its row, and any other text leaves no row selected; that
    // selection later decides whether okPressed asks before overwriting.
    nameField.addChangeListener((ChangeListener)() -> nameField.getValue().ifPresent(v -> profileTable.selectByName(v)));
  }

  /**
   * Returns the connection count stored in the row whose name equals selection, or 0 when no row
   * matches.
   */
  private int countConnections(final String selection) {
    for(final var selectionItem : profiles) {
      if(((String)((ValueTriple)selectionItem).first).equals(selection)) {
        return (Integer)((ValueTriple)selectionItem).second;
      }
    }
    return 0;
  }

  public String getProfileName() {
    // An empty field yields an empty string rather than null.
    return nameField.getValue().orElse("");
  }

  /**
   * Pushes a table selection into the name field and selects the matching row only where the
   * table's selected name differs; each widget is skipped once it is disposed.
   */
  final void syncSelection(String selection) {
    if(!UiThread.isDisposed(nameField)) {
      nameField.setText(selection);
    }
    if(!UiThread.isDisposed(profileTable)) {
      if(!profileTable.getSelectedName().equals(selection)) {
        profileTable.selectByName(selection);
      }
    }
  }

  private Composite createPanel(final Composite parent) {
    final var panel = new Composite(parent, SWT.NONE);
    panel.setLayout(LayoutFactory.gridLayout().spacing(10, 5).build());
    panel.setLayoutData(GridDataBuilder.create().grab(true, true).build());
    return panel;
  }

  @Override
  protected Control createDialogArea(final Composite parent) {
    final var editorRegion = (Composite)super.createDialogArea(parent);
    editorRegion.setLayoutData(GridDataBuilder.create().grab(true, true).size(600, 300).build());
    editorRegion.setLayout(LayoutFactory.gridLayout().spacing(0, 0).margins(0, 0).build());

    final var tableArea = createPanel(editorRegion);
    final var tableTitle = new Label(tableArea, SWT.NONE);
    tableTitle.setText("SSH Profiles");

    var fD = tableTitle.getFont().getFontData();
    for(final var fontData : fD) {
      fontData.setStyle(SWT.BOLD);
    }
    tableTitle.setFont(FontFactory.create(ThemeFont.DIALOG_TITLE_MAIN_FONT, UiThread.getDisplay()));
    // Panels stack from top to bottom: table heading, table, name heading, then name field.
    createTable(createPanel(editorRegion));

    final var nameArea = createPanel(editorRegion);
    final var nameTitle = new Label(nameArea, SWT.NONE);
    nameTitle.setText("New SSH profile name");
    nameTitle.setFont(FontFactory.create(ThemeFont.DIALOG_TITLE_MAIN_FONT, UiThread.getDisplay()));

    editorRegion.forceFocus();
    createNameField(createPanel(editorRegion));
    return editorRegion;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // Save is the default button.
    createButton(parent, OK, "Save", true);
    createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
  }

  @Override
  protected void okPressed() {
    // An empty name stops here with a warning, and the dialog stays open.
    if(getProfileName() == null || getProfileName().isEmpty()) {
      MessageDialogs.showWarning(getShell(), "Invalid Profile",
          "Please choose a profile from the table or enter a new profile name!");
      return;
    }
    // A selected row marks an overwrite of an existing profile, so the user must confirm it. For
    // example, a row with 1 connection reads "1 connection" and a row with 3 reads "3
    // connections"; declining keeps the dialog open.
    if(profileTable.hasSelection()) {
      final int count = countConnections(getProfileName());
      if(!MessageDialogs.confirmAction(getShell(), "Overwrite SSH Profile", String.format(
          """
              You are about to overwrite %s that currently has %s assigned to it.
              
              Are you sure you wish to proceed?
              """, getProfileName(), count == 1 ?
              "1 connection" :
              count + " connections"), "Overwrite")) {
        return;
      }
    }
    super.okPressed();
  }
}
