package t3.utils.users;

import app.utils.connman.Connection2;
import t3.utils.access.DbUser;
import t3.utils.y.async.AbstractTask;

/**
 * Creates a user on the server with createUser.
 */
class CreateUserTask extends AbstractTask {

    final RoleManager manager;
    final Connection2 connection;
    final String db;
    final DbUser user;

    CreateUserTask(RoleManager manager, Connection2 connection, String db, DbUser user) {
        this.manager = manager;
        this.connection = connection;
        this.db = db;
        this.user = user;
    }

    @Override
    public void execute() {
        manager.createUser(connection, db, user);
    }
}
