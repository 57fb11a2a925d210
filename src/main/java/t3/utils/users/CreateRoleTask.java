package t3.utils.users;

import app.utils.connman.Connection2;
import t3.utils.access.PrivilegeEntry;
import t3.utils.y.async.AbstractTask;

/**
 * Creates a role on the server with createRole.
 */
class CreateRoleTask extends AbstractTask {

    final RoleManager manager;
    final Connection2 connection;
    final PrivilegeEntry role;

    CreateRoleTask(RoleManager manager, Connection2 connection, PrivilegeEntry role) {
        this.manager = manager;
        this.connection = connection;
        this.role = role;
    }

    @Override
    public void execute() {
        try {
            manager.createRole(connection, role);
        } catch (RuntimeException e) {
            // Runtime exceptions pass through unchanged; checked ones are wrapped with their
            // message, because execute declares none.
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
