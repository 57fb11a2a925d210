/*
 * Preference panel for managing stored SSH credential profiles: it builds a filter field, a
 * ProfileTable and a row of buttons, and turns button clicks into calls on the CredentialService.
 * Each action reads the table's selected name, looks the credential up in the store, shows a
 * dialog, writes any change back with the registeredFrom tag, then reloads every row through
 * refresh. The small listener classes route clicks, table selections and filter focus back into
 * updateButtonStates. That method needs both the table and the buttons, so createContent builds
 * the filter, the table and the buttons in that order.
 */
package t3.eldanex.gui.ssh;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.credential.SshCredential;
import t3.eldanex.gui.ssh.store.CredentialService;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionManager2;
import t3.utils.connman.tree.SavedConnectionLookup;
import app.utils.gui.ChangeListener;
import app.utils.gui.ValidatedText;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.preferences.PreferencePanel;

public class SshCredentialTab extends PreferencePanel {
  /**
   * Source tag passed with every store change made here: create, delete, rename and assign.
   */
  private static final String registeredFrom = "sshCredentialTab";

  /**
   * Backing store that the table rows, the connection counts and all four profile actions read
   * from and write to.
   */
  private final CredentialService credentialStore;
  private ProfileTable profileTable;
  private ValidatedText profileFilter;
  private Button deleteButton;
  private Button editButton;
  private Button assignButton;

  public SshCredentialTab(final Composite parent, final CredentialService credentialStore) {
    super(parent);
    this.credentialStore = credentialStore;
    // Widgets must exist before refresh, which dereferences profileTable.
    createContent(parent);
    refresh();
  }

  /**
   * The table starts out with every stored profile, and its selection events only re-evaluate the
   * button states.
   */
  private void createTable(final Composite panel) {
    profileTable = new ProfileTable(panel, 300, 220);
    profileTable.setProfiles(ProfileTable.allRows(credentialStore));
    profileTable.getTable().addSelectionListener(new ProfileTableSelectionListener(this));
  }

  private void createFilter(final Composite panel) {
    profileFilter = new ValidatedText(panel, "Filter profiles", SWT.BORDER | SWT.ICON_SEARCH | SWT.SEARCH);
    profileFilter.setToolTipText("Filter profiles");
    profileFilter.setLayoutData(GridDataBuilder.create().hint(SWT.FILL, SWT.FILL).grab(true,
        false).build());
    profileFilter.setBackground(panel.getBackground());
    profileFilter.addChangeListener((ChangeListener)() -> {
      // The null check covers change events fired before createTable runs, since the filter is
      // built first; an empty value shows all rows again.
      if(profileTable != null && profileFilter.getValue().isPresent()) {
        profileTable.setProfiles(ProfileTable.matchingRows(credentialStore, profileFilter.getValue().get()));
      } else if(profileTable != null) {
        profileTable.setProfiles(ProfileTable.allRows(credentialStore));
      }
    });
    // Gaining focus in the filter re-checks the button states against the table's current
    // selection, which setProfiles clears on every filter change.
    profileFilter.addFocusListener(new ProfileFocusListener(this));
  }

  private void createButtons(final Composite panel) {
    final var buttonPanel = new Composite(panel, SWT.NONE);
    // The button row spans two grid columns and sits right-aligned and vertically centred.
    buttonPanel.setLayoutData(GridDataBuilder.createSpanned().span(2, 1).hint(SWT.RIGHT, SWT.CENTER).grab(true,
        false).build());
    buttonPanel.setLayout(LayoutFactory.rowLayout().numColumns(4).margins(10, 10).build());
    addButton(buttonPanel, "Add Profile", new AddProfileListener(this));
    deleteButton = addButton(buttonPanel, "Delete Profile", new DeleteProfileListener(this));
    editButton = addButton(buttonPanel, "Edit Profile", new EditProfileListener(this));
    assignButton = addButton(buttonPanel, "Assign to Connections",
        new AssignProfileListener(this));
    // Runs after createTable, so delete, edit and assign start out disabled, since setProfiles
    // left no row selected.
    updateButtonStates();
  }

  /**
   * Creates a push button wired to the given listener and returns it, so callers can keep a
   * reference for enabling or disabling it.
   */
  private Button addButton(final Composite parent, final String title, final SelectionListener listener) {
    final var button = new Button(parent, SWT.PUSH);
    button.setText(title);
    button.addSelectionListener(listener);
    return button;
  }

  /**
   * Reports a failed store operation both in an error dialog over the main shell and in the log.
   */
  private void showError(final String message) {
    MessageDialogs.showError(AppWindow.getShell(), "Operation Failed", message);
    Logger.error(message);
  }

  /**
   * Delete, edit and assign all need a profile, so each is enabled exactly when hasSelection finds
   * a selected row with a non-empty name.
   */
  final void updateButtonStates() {
    deleteButton.setEnabled(profileTable.hasSelection());
    editButton.setEnabled(profileTable.hasSelection());
    assignButton.setEnabled(profileTable.hasSelection());
  }

  private Composite createPanel(final Composite parent) {
    final var panel = new Composite(parent, SWT.NONE);
    panel.setLayout(LayoutFactory.gridLayout().spacing(10, 10).build());
    panel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    return panel;
  }

  @Override
  protected void createContent(final Composite parent) {
    panel = new Composite(parent, SWT.NONE);
    panel.setLayout(LayoutFactory.gridLayout().margins(0, 0).spacing(25, 0).build());
    panel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    final var titleArea = new Composite(panel, SWT.NONE);
    titleArea.setLayout(LayoutFactory.gridLayout().spacing(10, 10).build());

    final var titleLabel = new Label(titleArea, SWT.NONE);
    titleLabel.setLayoutData(GridDataBuilder.create().indent(0, 10).build());
    titleLabel.setText("Update your SSH profiles for all connections below.");

    // Derives a bold variant of the label's current font data for the heading.
    FontData[] fD = titleLabel.getFont().getFontData();
    for(FontData fontData : fD) {
      fontData.setStyle(SWT.BOLD);
    }
    titleLabel.setFont(new Font(AppWindow.getShell().getDisplay(), fD));

    final var descriptionLabel = new Label(titleArea, SWT.NONE);
    descriptionLabel.setLayoutData(GridDataBuilder.create().indent(0, 10).build());
    descriptionLabel.setText("Manage your SSH profiles so that you can use common credentials for multiple connections.");

    final var profilePanel = createPanel(panel);
    createFilter(profilePanel);
    createTable(profilePanel);
    createButtons(createPanel(panel));
  }


  /**
   * Reloads every stored profile regardless of the filter text, which also leaves the table with
   * no row selected.
   */
  @Override
  protected void refresh() {
    profileTable.setProfiles(ProfileTable.allRows(credentialStore));
  }

  /**
   * Performs the same full reload as refresh, but through a public method.
   */
  @Override
  public void refreshData() {
    profileTable.setProfiles(ProfileTable.allRows(credentialStore));
  }

  /**
   * Opens a profile dialog seeded with the existing names and stores its result as a new
   * credential. Nothing happens on cancel or when the dialog returns no credential; a store
   * failure is reported, and the table is reloaded either way.
   */
  final void addProfile() {
    final var profileDialog = new SshProfileDialog(AppWindow.getShell(), credentialStore.keySet());
    if(profileDialog.open() == Window.OK) {
      if(profileDialog.getCredential() != null) {
        try {
          // A profile saved without any server address gets localhost as its address before it is
          // stored.
          if(profileDialog.getCredential().getServerDescription().getServerAddresses().isEmpty()) {
            profileDialog.getCredential().getServerDescription().addServerAddress("localhost");
          }
          credentialStore.createCredential(profileDialog.getCredential(), registeredFrom);
        } catch(final Exception e) {
          showError(e.getMessage());
        }
        refresh();
      }
    }
  }

  /**
   * Deletes the selected profile after confirmation. A missing store entry is only logged;
   * whenever a name was selected, the table is reloaded afterwards, whether or not anything was
   * deleted.
   */
  final void deleteProfile() {
    final String profileName = profileTable.getSelectedName();
    if(profileName == null) {
      return;
    }
    final var credential = (SshCredential)credentialStore.get(profileName);
    if(credential == null) {
      Logger.error("Failed to find credential with the name " + profileName + ".");
    } else {
      // The prompt uses the singular or plural form by count: 1 gives "has 1 connection assigned"
      // and 3 gives "has 3 connections assigned".
      if(MessageDialogs.confirm(AppWindow.getShell(), "Delete SSH Profile",
          "You are about to permanently delete " + credential.getName() + " SSH Profile that currently has "
              + credentialStore.countConnections(credential.getName())
              + (credentialStore.countConnections(credential.getName()) == 1 ? " connection " : " connections ")
              + "assigned to it.\n\nAre you sure you wish to proceed?", "Confirm")) {
        try {
          credentialStore.deleteCredential(credential, registeredFrom);
        } catch(final Exception e) {
          showError(e.getMessage());
        }
      }
    }
    refresh();
  }

  /**
   * Edits a copy of the selected profile and writes it back only when the dialog result differs by
   * equals. renameCredential receives the name from before the edit together with the edited
   * credential.
   */
  final void editProfile() {
    final String profileName = profileTable.getSelectedName();
    if(profileName == null) {
      return;
    }
    // credential holds the state from before the edit: it is compared with the dialog result and
    // supplies the old name.
    final var credential = SshCredential.copyOf((SshCredential)credentialStore.get(profileName));
    // If no credential comes back for the selected name, the table is reloaded and no dialog is
    // opened.
    if(credential == null) {
      Logger.debug("Failed to find credential with the name " + profileName + ".");
      refresh();
      return;
    }
    // The dialog gets its own copyOf result rather than credential, along with all stored names
    // and a description of the linked connections.
    final var profileDialog = new SshProfileDialog(AppWindow.getShell(), SshCredential.copyOf(credential),
        credentialStore.keySet(), describeConnections(profileName));
    if(profileDialog.open() == Window.OK) {
      if(profileDialog.getCredential() != null) {
        // An unchanged result skips the store write entirely.
        if(!credential.equals(profileDialog.getCredential())) {
          try {
            // prevent missing address
            if(profileDialog.getCredential().getServerDescription().getServerAddresses().isEmpty()) {
              profileDialog.getCredential().getServerDescription().addServerAddress("localhost");
            }
            credentialStore.renameCredential(credential.getName(), profileDialog.getCredential(), registeredFrom);
          } catch(final Exception e) {
            showError(e.getMessage());
          }
        }
      }
    }
    refresh();
  }

  /**
   * Builds the connection text for the edit dialog. When exactly one connection is assigned and
   * the lookup finds it, the text is its name followed by a period. With none assigned it is "0
   * connections."; otherwise it is the count, so 4 assigned gives "4 connections.". When the
   * single assigned id is not found, the count form is used.
   */
  private String describeConnections(final String credentialName) {
    String linkedConnectionName = null;
    final var connectionsAssigned = credentialStore.getConnectionsFor(credentialName);
    if(connectionsAssigned.size() == 1) {
      final var connection = ConnectionManager2.getInstance().getSavedConnectionLookup().findConnection(
          (UUID)connectionsAssigned.get(0));
      if(connection != null) {
        linkedConnectionName = connection.getName() + ".";
      }
    }
    if(connectionsAssigned.isEmpty()) {
      linkedConnectionName = "0 connections.";
    }
    if(linkedConnectionName == null) {
      linkedConnectionName = connectionsAssigned.size() + " connections.";
    }
    return linkedConnectionName;

  }

  /**
   * Assigns the selected profile to the connections picked in AssignCredentialDialog. Unmanaged
   * selections are assigned directly, and each managed selection is resolved to nodes whose
   * unmanaged configs are added instead, so only unmanaged configs reach assignToConnections.
   */
  final void assignProfile() {
    final String profileName = profileTable.getSelectedName();
    if(profileName == null) {
      return;
    }
    final var credential = SshCredential.copyOf((SshCredential)credentialStore.get(profileName));
    if(credential == null) {
      Logger.debug("Failed to find credential with the name " + profileName + ".");
      return;
    }
    final var assignProfileDialog = new AssignCredentialDialog(AppWindow.getShell());
    assignProfileDialog.setCredential(credential);
    if(assignProfileDialog.open() == Window.OK) {
      final List<ConnectionConfig> selectedConnections = assignProfileDialog.getSelectedConnections();
      // Cancel, or OK with no connections chosen, leaves both the store and the table untouched.
      if(selectedConnections != null && !selectedConnections.isEmpty()) {
        // This must be a mutable ArrayList because the configs found under managed nodes are
        // appended to it below.
        final List<ConnectionConfig> connections =
            new ArrayList<>(selectedConnections.stream().filter(conn -> !conn.isManaged()).toList());
        final List<ConnectionConfig> managedConnections =
            selectedConnections.stream().filter(ConnectionConfig::isManaged).toList();
        final SavedConnectionLookup connectionLookup = ConnectionManager2.getInstance().getSavedConnectionLookup();
        final List<Connection3> nodes = connectionLookup.resolveNodes(managedConnections);
        for(final Connection3 connection : nodes) {
          // For example, selecting unmanaged A and managed M, whose node's configs are unmanaged
          // C1 and managed C2, assigns the profile to A and C1.
          final var children = connectionLookup.getConfigs(connection, true).stream().filter(c -> !c.isManaged()).toList();
          connections.addAll(children);
        }
        try {
          credentialStore.assignToConnections(credential, connections, registeredFrom);
        } catch(final Exception e) {
          showError(e.getMessage());
        }
        refresh();
      }
    }
  }
}
