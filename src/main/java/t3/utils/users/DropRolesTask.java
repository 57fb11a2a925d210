package t3.utils.users;

import java.util.ArrayList;
import java.util.List;

import app.utils.connman.Connection2;
import t3.utils.access.PrivilegeEntry;
import t3.utils.y.async.AbstractTask;

/**
 * Drops roles one by one; the role being dropped is kept in the shared holder, so a failure can
 * name it, and each drop is logged.
 */
class DropRolesTask extends AbstractTask {

    final RoleManager manager;
    final List<PrivilegeEntry> roles;
    final Connection2 connection;
    final PrivilegeEntry[] current;
    final ArrayList<String> log;

    DropRolesTask(RoleManager manager, List<PrivilegeEntry> roles, Connection2 connection, PrivilegeEntry[] current,
                  ArrayList<String> log) {
        this.manager = manager;
        this.roles = roles;
        this.connection = connection;
        this.current = current;
        this.log = log;
    }

    @Override
    public void execute() {
        for (PrivilegeEntry role : roles) {
            current[0] = role;
            manager.dropRole(connection, role);
            log.add("Role \"" + role.getName() + "\" dropped from database \"" + role.getDatabase() + "\"");
        }
        current[0] = null;
    }
}
