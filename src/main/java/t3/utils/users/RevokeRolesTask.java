package t3.utils.users;

import com.mongodb.ReadPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import app.utils.connman.Connection2;
import t3.utils.access.DbUser;
import t3.utils.access.PrivilegeEntry;
import t3.utils.mongo.ResultChecker;
import t3.utils.y.async.AbstractTask;

/**
 * Takes a role away from each user with revokeRolesFromUser, in the user's database; the user
 * being changed is kept in the shared holder, and each changed user is recorded as
 * (database, name).
 */
class RevokeRolesTask extends AbstractTask {

    final RoleManager manager;
    final Map<DbUser, PrivilegeEntry> unassignments;
    final Connection2 connection;
    final DbUser[] current;
    final ArrayList<Pair<String, String>> modifiedUsers;

    RevokeRolesTask(RoleManager manager, Map<DbUser, PrivilegeEntry> unassignments, Connection2 connection,
                    DbUser[] current, ArrayList<Pair<String, String>> modifiedUsers) {
        this.manager = manager;
        this.unassignments = unassignments;
        this.connection = connection;
        this.current = current;
        this.modifiedUsers = modifiedUsers;
    }

    @Override
    public void execute() {
        for (Map.Entry<DbUser, PrivilegeEntry> entry : unassignments.entrySet()) {
            DbUser user = entry.getKey();
            PrivilegeEntry role = entry.getValue();
            current[0] = user;
            Document reply = connection.getDatabase(user.getDatabase()).runCommand(
                    new Document("revokeRolesFromUser", user.getName()).append("roles", Collections.singletonList(
                            new Document("role", role.getName()).append("db", role.getDatabase()))),
                    ReadPreference.primary());
            if (!ResultChecker.isOk(reply)) {
                throw new IllegalArgumentException(reply.toJson());
            }
            modifiedUsers.add(new Pair<>(user.getDatabase(), user.getName()));
        }
        current[0] = null;
    }
}
