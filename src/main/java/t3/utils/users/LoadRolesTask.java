package t3.utils.users;

import java.util.ArrayList;

import app.utils.connman.Connection2;
import t3.utils.access.PrivilegeEntry;
import t3.utils.y.async.AbstractTask;

/**
 * Reads the roles of a database with rolesInfo into the given list.
 */
class LoadRolesTask extends AbstractTask {

    final RoleManager manager;
    final Connection2 connection;
    final String db;
    final boolean showBuiltinRoles;
    final boolean showPrivileges;
    final ArrayList<PrivilegeEntry> roles;

    LoadRolesTask(RoleManager manager, Connection2 connection, String db, boolean showBuiltinRoles,
                  boolean showPrivileges, ArrayList<PrivilegeEntry> roles) {
        this.manager = manager;
        this.connection = connection;
        this.db = db;
        this.showBuiltinRoles = showBuiltinRoles;
        this.showPrivileges = showPrivileges;
        this.roles = roles;
    }

    @Override
    public void execute() {
        // The roles are appended without clearing the list first, and both flags are handed to
        // getRoles unchanged.
        roles.addAll(manager.getRoles(connection, db, showBuiltinRoles, showPrivileges));
    }
}
