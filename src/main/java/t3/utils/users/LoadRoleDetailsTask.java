package t3.utils.users;

import java.util.ArrayList;

import app.utils.connman.Connection2;
import t3.utils.access.PrivilegeEntry;
import t3.utils.y.async.AbstractTask;

/**
 * Reads one role's details (privileges if asked, role references) from its database into the
 * given list.
 */
class LoadRoleDetailsTask extends AbstractTask {

    final RoleManager manager;
    final boolean showPrivileges;
    final Connection2 connection;
    final PrivilegeEntry role;
    final ArrayList<PrivilegeEntry> roles;

    LoadRoleDetailsTask(RoleManager manager, boolean showPrivileges, Connection2 connection, PrivilegeEntry role,
                        ArrayList<PrivilegeEntry> roles) {
        this.manager = manager;
        this.showPrivileges = showPrivileges;
        this.connection = connection;
        this.role = role;
        this.roles = roles;
    }

    @Override
    public void execute() {
        for (PrivilegeEntry entry : manager.getRoles(connection, role.getDatabase(), true, showPrivileges)) {
            if (entry.isSameAs(role)) {
                roles.add(entry);
            }
        }
    }
}
