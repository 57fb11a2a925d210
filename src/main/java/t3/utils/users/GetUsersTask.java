package t3.utils.users;

import app.utils.connman.Connection2;
import t3.utils.access.DbUser;
import t3.utils.access.UserList;
import t3.utils.y.async.AbstractTask;

/**
 * Reads the users of a database, with the origin of their roles, into the given list.
 */
class GetUsersTask extends AbstractTask {

    final RoleManager manager;
    final Connection2 connection;
    final String db;
    final UserList users;

    GetUsersTask(RoleManager manager, Connection2 connection, String db, UserList users) {
        this.manager = manager;
        this.connection = connection;
        this.db = db;
        this.users = users;
    }

    @Override
    public void execute() {
        for (DbUser user : manager.getUsers(connection, db)) {
            users.add(user);
        }
    }
}
