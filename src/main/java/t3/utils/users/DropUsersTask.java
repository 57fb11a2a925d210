package t3.utils.users;

import java.util.ArrayList;
import java.util.List;

import app.utils.connman.Connection2;
import t3.utils.access.DbUser;
import t3.utils.y.async.AbstractTask;

/**
 * Drops users one by one; the user being dropped is kept in the shared holder, so a failure can
 * name it, and each drop is logged.
 */
class DropUsersTask extends AbstractTask {

    final RoleManager manager;
    final Connection2 connection;
    final String db;
    final List<DbUser> toDelete;
    final DbUser[] current;
    final ArrayList<String> log;

    DropUsersTask(RoleManager manager, Connection2 connection, String db, List<DbUser> toDelete, DbUser[] current,
                  ArrayList<String> log) {
        this.manager = manager;
        this.connection = connection;
        this.db = db;
        this.toDelete = toDelete;
        this.current = current;
        this.log = log;
    }

    @Override
    public void execute() {
        for (DbUser user : toDelete) {
            current[0] = user;
            manager.dropUserOnServer(connection.getDatabase(db), user.getName());
            log.add("User \"" + user.getName() + "\" dropped");
        }
        current[0] = null;
    }
}
