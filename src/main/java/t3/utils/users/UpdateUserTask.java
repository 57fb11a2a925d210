package t3.utils.users;

import app.utils.connman.Connection2;
import t3.utils.access.DbUser;
import t3.utils.y.async.AbstractTask;

/**
 * Saves an edited user. A renamed user is dropped under the old name and created again, since
 * the server cannot rename users (the same steps updateUserScript writes).
 */
class UpdateUserTask extends AbstractTask {

    final RoleManager manager;
    final Connection2 connection;
    final String db;
    final DbUser updatedUser;
    final String userName;

    UpdateUserTask(RoleManager manager, Connection2 connection, String db, DbUser updatedUser, String userName) {
        this.manager = manager;
        this.connection = connection;
        this.db = db;
        this.updatedUser = updatedUser;
        this.userName = userName;
    }

    @Override
    public void execute() {
        if (updatedUser.getName().equals(userName)) {
            manager.updateUser(connection, db, updatedUser);
        } else {
            manager.dropUserOnServer(connection.getDatabase(db), userName);
            manager.createUser(connection, db, updatedUser);
        }
    }
}
