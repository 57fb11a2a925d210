package t3.eldanex.gui.users;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.ResultCallback;
import app.utils.ThrowableMessages;
import app.utils.connman.Connection2;
import t3.utils.access.DbUser;
import t3.utils.access.PrivilegeEntry;
import t3.utils.ar.tabs.ConnectionTabContent;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.users.RoleManager;

/**
 * The users of one database of a connection, with an editor: pick a user (or start a new one),
 * change its password and roles, and save it to the server with {@link RoleManager}, or drop it.
 * A saved user's name can't change, since the server can't rename users.
 */
public class UserTab extends ConnectionTabContent {

    private final RoleManager roleManager = new RoleManager();
    private final String database;
    private final TableViewer users;
    private final Label status;
    private final Text nameText;
    private final Text rolesText;
    /** The user being edited; {@code null} for a new one. */
    private DbUser edited;

    final Shell shell;
    final Text passwordText;
    /** The character that hides the password while it isn't shown. */
    final char echoChar;

    public UserTab(Composite parent, Connection2 connection, String database) {
        super(parent, SWT.NONE, connection);
        this.database = database;
        this.shell = parent.getShell();
        setLayout(new GridLayout(2, false));

        Composite buttons = new Composite(this, SWT.NONE);
        // Five columns put the four buttons and the status label on one row.
        buttons.setLayout(new GridLayout(5, false));
        buttons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        button(buttons, "Refresh", this::reload);
        button(buttons, "New user", () -> edit(null));
        button(buttons, "Save user", this::save);
        button(buttons, "Drop user", this::drop);
        status = new Label(buttons, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        users = new TableViewer(this, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        GridData listData = new GridData(SWT.FILL, SWT.FILL, false, true);
        listData.widthHint = 220;
        users.getTable().setLayoutData(listData);
        users.setContentProvider(ArrayContentProvider.getInstance());
        users.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((DbUser) element).getName();
            }
        });
        // An empty selection gives null, which clears the editor for a new user.
        users.addSelectionChangedListener(
                e -> edit((DbUser) ((IStructuredSelection) e.getSelection()).getFirstElement()));

        Composite form = new Composite(this, SWT.NONE);
        form.setLayout(new GridLayout(3, false));
        form.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        new Label(form, SWT.NONE).setText("User name:");
        nameText = new Text(form, SWT.BORDER);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        new Label(form, SWT.NONE).setText("Password:");
        passwordText = new Text(form, SWT.BORDER | SWT.PASSWORD);
        passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        echoChar = passwordText.getEchoChar();
        ToolBar toggleBar = new ToolBar(form, SWT.FLAT);
        ToolItem toggle = new ToolItem(toggleBar, SWT.PUSH);
        toggle.setImage(IconManager.getIcon(IconKey.ShowPassword));
        toggle.setToolTipText("Show or hide the password");
        toggle.addSelectionListener(new TogglePasswordListener(this, toggle));
        new Label(form, SWT.NONE).setText("Roles:");
        rolesText = new Text(form, SWT.BORDER);
        rolesText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        rolesText.setToolTipText("Comma-separated, each as role@database (e.g. readWrite@" + database + ")");

        // The editor starts blank; reload lists the users in the background and clears the editor
        // again once they arrive.
        edit(null);
        reload();
    }

    private static void button(Composite parent, String text, Runnable action) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.addListener(SWT.Selection, e -> action.run());
    }

    /**
     * Shows the user in the editor; {@code null} clears it for a new user.
     */
    private void edit(DbUser user) {
        edited = user;
        nameText.setText(user == null ? "" : user.getName());
        // A saved user keeps its name.
        nameText.setEditable(user == null);
        // The password is never shown again. save always passes this field to the user, even when
        // it is left empty.
        passwordText.setText("");
        rolesText.setText(user == null ? "" : user.getRoles().stream()
                .map(r -> r.getName() + "@" + r.getDatabase()).collect(Collectors.joining(", ")));
    }

    /**
     * @return The roles typed in the editor; one without "@database" is in this tab's database
     */
    private List<PrivilegeEntry> typedRoles() {
        List<PrivilegeEntry> roles = new ArrayList<>();
        // For example, "read, readWrite@admin" gives read in this tab's database and
        // readWrite@admin; blank items are skipped.
        for (String role : rolesText.getText().split(",")) {
            String name = role.trim();
            if (!name.isEmpty()) {
                // The last '@' splits, so "a@b@c" is role "a@b" in database "c".
                int at = name.lastIndexOf('@');
                roles.add(at < 0 ? new PrivilegeEntry(name, database)
                        : new PrivilegeEntry(name.substring(0, at), name.substring(at + 1)));
            }
        }
        return roles;
    }

    /**
     * Creates the new user, or updates the edited one, on the server in the background; the list is
     * read again once that is done.
     */
    private void save() {
        String name = nameText.getText().trim();
        if (name.isEmpty()) {
            status.setText("A user needs a name.");
            return;
        }
        boolean isNew = edited == null;
        // A copy, so a failed save leaves the listed user unchanged.
        DbUser user = isNew ? new DbUser(name, database) : edited.duplicate();
        user.setPassword(passwordText.getText());
        user.setRoles(typedRoles());
        // The connection and user are taken on the UI thread; the background task touches no
        // widgets.
        Connection2 connection = getConnection();
        status.setText("Saving " + name + "...");
        // Runs off the UI thread; whatever createUser or updateUser throws arrives below as error.
        CompletableFuture.supplyAsync(() -> {
            if (isNew) {
                roleManager.createUser(connection, database, user);
            } else {
                roleManager.updateUser(connection, database, user);
            }
            return user;
        }).whenComplete((saved, error) -> getDisplay().asyncExec(() -> {
            if (error != null) {
                Logger.warn(error, "Cannot save the user {} of {}", name, database);
                // The tab may have been closed while the save ran.
                if (!isDisposed()) {
                    status.setText("Failed: " + ThrowableMessages.getMessage(error));
                }
                return;
            }
            new TreeLoadCallback(this).apply(saved);
        }));
    }

    /**
     * Drops the selected user from the server after the user confirms, then reads the list again.
     */
    private void drop() {
        DbUser user = (DbUser) users.getStructuredSelection().getFirstElement();
        // Uses the table's selection, not the edited user; with no selection there is nothing to
        // drop.
        if (user == null || !MessageDialog.openConfirm(shell, "Drop user",
                "Drop the user " + user.getName() + "@" + database + "?")) {
            return;
        }
        roleManager.dropUsersAsync(getConnection(), database, List.of(user), result -> {
        }, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // A successful drop reads the list again, which also clears the editor.
                reload();
            }

            @Override
            public void onError(String message) {
                if (!isDisposed()) {
                    status.setText(message);
                }
            }
        }, null);
    }

    /**
     * Reads the users from the server in the background and lists them.
     */
    void reload() {
        // May run from a callback after the tab is closed.
        if (isDisposed()) {
            return;
        }
        Connection2 connection = getConnection();
        status.setText("Loading...");
        CompletableFuture.supplyAsync(() -> roleManager.getUsers(connection, database))
                .whenComplete((items, error) -> getDisplay().asyncExec(() -> {
                    // Checked again, since the tab can close while the read runs.
                    if (isDisposed()) {
                        return;
                    }
                    if (error != null) {
                        Logger.warn(error, "Cannot read the users of {}", database);
                        status.setText("Failed: " + ThrowableMessages.getMessage(error));
                        // A failed read empties the list rather than keeping the old users.
                        users.setInput(List.of());
                        return;
                    }
                    users.setInput(items);
                    status.setText(items.size() + " users in " + database);
                    // Any edit in progress is discarded once the list arrives.
                    edit(null);
                }));
    }
}
