package t3.eldanex.gui.users;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.utils.ThrowableMessages;
import app.utils.connman.Connection2;
import t3.utils.access.DbUser;
import t3.utils.access.PrivilegeEntry;
import t3.utils.access.PrivilegeKind;
import t3.utils.ar.tabs.ConnectionTabContent;
import t3.utils.users.RoleManager;

/**
 * The users, or the roles, of one database of a connection, read from the server with
 * {@link RoleManager}: each user with the roles granted to it, each role with where it is defined
 * and the roles it inherits. Refresh reads them again; the roles view can include the built-in
 * roles.
 */
public class UsersTab extends ConnectionTabContent {

    private final RoleManager roleManager = new RoleManager();
    private final String database;
    private final boolean roles;
    private final TableViewer viewer;
    private final Label status;
    private Button builtinRoles;

    /**
     * @param roles true for the roles of the database, false for its users
     */
    public UsersTab(Composite parent, Connection2 connection, String database, boolean roles) {
        super(parent, SWT.NONE, connection);
        this.database = database;
        this.roles = roles;
        setLayout(new GridLayout(3, false));

        Button refresh = new Button(this, SWT.PUSH);
        refresh.setText("Refresh");
        refresh.addListener(SWT.Selection, e -> reload());
        if (roles) {
            builtinRoles = new Button(this, SWT.CHECK);
            builtinRoles.setText("Show built-in roles");
            builtinRoles.addListener(SWT.Selection, e -> reload());
        }
        status = new Label(this, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, roles ? 1 : 2, 1));

        viewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLinesVisible(true);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        if (roles) {
            addColumn("Role", 200, o -> ((PrivilegeEntry) o).getName());
            addColumn("Database", 140, o -> ((PrivilegeEntry) o).getDatabase());
            addColumn("Kind", 100, o -> ((PrivilegeEntry) o).getKind() == PrivilegeKind.BUILTIN ? "built-in" : "custom");
            addColumn("Inherits", 360, o -> names(((PrivilegeEntry) o).getChildren()));
        } else {
            addColumn("User", 200, o -> ((DbUser) o).getName());
            addColumn("Database", 140, o -> ((DbUser) o).getDatabase());
            addColumn("Roles", 460, o -> names(((DbUser) o).getRoles()));
        }
        reload();
    }

    private void addColumn(String title, int width, java.util.function.Function<Object, String> text) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return text.apply(element);
            }
        });
    }

    /** The roles as "name@database", comma-separated. */
    private static String names(List<?> entries) {
        return entries == null ? "" : entries.stream().map(e -> (PrivilegeEntry) e)
                .map(e -> e.getName() + "@" + e.getDatabase()).collect(Collectors.joining(", "));
    }

    /**
     * Reads the users or roles from the server in the background and shows them.
     */
    public void reload() {
        Connection2 connection = getConnection();
        boolean builtin = builtinRoles != null && builtinRoles.getSelection();
        status.setText("Loading...");
        CompletableFuture.supplyAsync(() -> roles
                ? (List<?>) roleManager.getRoles(connection, database, builtin, false)
                : (List<?>) roleManager.getUsers(connection, database))
                .whenComplete((items, error) -> getDisplay().asyncExec(() -> {
                    if (isDisposed()) {
                        return;
                    }
                    if (error != null) {
                        Logger.warn(error, "Cannot read the {} of {}", roles ? "roles" : "users", database);
                        status.setText("Failed: " + ThrowableMessages.getMessage(error));
                        viewer.setInput(List.of());
                        return;
                    }
                    viewer.setInput(items);
                    status.setText(items.size() + (roles ? " roles" : " users") + " in " + database);
                }));
    }
}
