package t3.eldanex.gui.users;

import java.util.Optional;

import org.bson.Document;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import com.mongodb.ReadPreference;

import app.utils.ThrowableMessages;
import app.utils.connman.Connection2;
import t3.utils.access.PrivilegeEntry;
import t3.eldanex.gui.trees.PrivilegeTreePanel;
import t3.eldanex.gui.trees.ViewMode;
import t3.utils.ar.tabs.ConnectionTabContent;
import t3.utils.codec.DocumentConverter;
import t3.utils.mongo.ResultChecker;
import t3.utils.users.RoleManager;

/**
 * The roles of a connection, with an editor: list the roles of a database (rolesInfo), pick one to
 * see its privileges and the roles it inherits, change those inherited roles with the tree's
 * menu, edit or delete its privileges in the privileges tree, and apply (createRole for a new
 * role, updateRole otherwise); a role can also be dropped (dropRole). A saved role's name can't
 * change.
 */
public class RoleEditor extends ConnectionTabContent {

    final RoleManager roleManager = new RoleManager();
    final RoleListPanel listPanel;
    final RoleCache cache;
    private final RoleTreeView tree;
    private final Text nameText;
    private final Label databaseLabel;
    private final PrivilegeTreePanel privilegesTree;
    private final Label status;
    private final RoleFieldHolder name;
    /** The role being edited (a copy of the loaded one, or a new one). */
    PrivilegeEntry edited;
    private boolean isNew;

    public RoleEditor(Composite parent, Connection2 connection, String database) {
        super(parent, SWT.NONE, connection);
        setLayout(new GridLayout(2, false));
        new RolePanel(this, this).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        listPanel = new RoleListPanel(this, this, database);
        listPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));

        Composite form = new Composite(this, SWT.NONE);
        form.setLayout(new GridLayout(2, false));
        form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        new Label(form, SWT.NONE).setText("Role name:");
        nameText = new Text(form, SWT.BORDER);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        name = new RoleTextBinder().bind(nameText);
        new Label(form, SWT.NONE).setText("Database:");
        databaseLabel = new Label(form, SWT.NONE);
        databaseLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(form, SWT.NONE).setText("Privileges:");
        privilegesTree = new PrivilegeTreePanel(form, ViewMode.EDIT, () -> setStatus("Privileges changed; Apply saves them."));
        GridData privilegesData = new GridData(SWT.FILL, SWT.FILL, true, true);
        privilegesData.heightHint = 100;
        privilegesTree.setLayoutData(privilegesData);
        new Label(form, SWT.NONE).setText("Inherits:");
        tree = new RoleTreeView(form, this);
        tree.treeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        status = new Label(this, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        cache = new RoleCache(this, listPanel);
        edit(null);
        cache.show();
    }

    void setStatus(String text) {
        if (!status.isDisposed()) {
            status.setText(text);
        }
    }

    /**
     * Shows the role in the editor; {@code null} starts a new role in the listed database.
     */
    void edit(PrivilegeEntry role) {
        isNew = role == null;
        edited = isNew ? new PrivilegeEntry("", cache.key()) : role.duplicate();
        nameText.setText(edited.getName());
        nameText.setEditable(isNew);
        name.value = Optional.empty();
        databaseLabel.setText(edited.getDatabase());
        privilegesTree.setInput(edited.getPermissions());
        tree.setInput(edited);
    }

    /**
     * Creates the new role, or writes the inherited roles of the edited one, on the server.
     */
    void save() {
        if (isNew) {
            String typed = name.value.orElse("").trim();
            if (typed.isEmpty()) {
                setStatus("A role needs a name.");
                return;
            }
            edited.setName(typed);
            edited.setDatabase(cache.key());
        }
        Exception[] failure = {null};
        BusyIndicator.showWhile(getDisplay(), () -> {
            try {
                if (isNew) {
                    roleManager.createRole(getConnection(), edited);
                } else {
                    updateRoles(edited);
                }
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            Logger.warn(failure[0], "Cannot save the role {}@{}", edited.getName(), edited.getDatabase());
            setStatus("Failed: " + ThrowableMessages.getMessage(failure[0]));
            return;
        }
        isNew = false;
        setStatus("Saved " + edited.getName() + "@" + edited.getDatabase());
    }

    /** updateRole with the role's privileges (as edited) and the roles it inherits. */
    private void updateRoles(PrivilegeEntry role) {
        Document reply = getConnection().getDatabase(role.getDatabase()).runCommand(
                DocumentConverter.toDocument(roleManager.updateRoleCommand(role)), ReadPreference.primary());
        if (!ResultChecker.isOk(reply)) {
            throw new IllegalArgumentException(reply.toJson());
        }
    }

    /**
     * Shows the saved state: the edited role's database is read again, the role stays open.
     */
    void updateView() {
        nameText.setEditable(isNew);
        databaseLabel.setText(edited.getDatabase());
        tree.treeViewer.refresh();
        if (!isNew) {
            cache.cache.remove(edited.getDatabase());
            cache.show();
        }
    }

    /** Drops the edited role from the server after the user confirms. */
    void dropEdited() {
        if (isNew || !MessageDialog.openConfirm(getShell(), "Drop role",
                "Drop the role " + edited.getName() + "@" + edited.getDatabase() + "?")) {
            return;
        }
        try {
            roleManager.dropRole(getConnection(), edited);
        } catch (RuntimeException e) {
            Logger.warn(e, "Cannot drop the role {}", edited.getName());
            setStatus("Failed: " + ThrowableMessages.getMessage(e));
            return;
        }
        cache.reload();
        edit(null);
    }

    /** Reads the listed database's roles again. */
    void reload() {
        cache.reload();
    }
}
