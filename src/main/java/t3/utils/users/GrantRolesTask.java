package t3.utils.users;

import com.mongodb.ReadPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import app.utils.connman.Connection2;
import t3.utils.access.DbUser;
import t3.utils.access.PrivilegeEntry;
import t3.utils.mongo.ResultChecker;
import t3.utils.y.async.AbstractTask;

/**
 * Grants roles to users with grantRolesToUser, in each user's database; the user being changed is
 * kept in the shared holder, and each changed user is recorded as (database, name).
 */
class GrantRolesTask extends AbstractTask {

    final RoleManager manager;
    final List<DbUser> users;
    final Connection2 connection;
    final DbUser[] current;
    final List<PrivilegeEntry> roles;
    final ArrayList<Pair<String, String>> modifiedUsers;

    GrantRolesTask(RoleManager manager, List<DbUser> users, Connection2 connection, DbUser[] current,
                   List<PrivilegeEntry> roles, ArrayList<Pair<String, String>> modifiedUsers) {
        this.manager = manager;
        this.users = users;
        this.connection = connection;
        this.current = current;
        this.roles = roles;
        this.modifiedUsers = modifiedUsers;
    }

    @Override
    public void execute() {
        List<Document> roleRefs = roles.stream()
                .map(r -> new Document("role", r.getName()).append("db", r.getDatabase()))
                .collect(Collectors.toList());
        for (DbUser user : users) {
            current[0] = user;
            Document reply = connection.getDatabase(user.getDatabase()).runCommand(
                    new Document("grantRolesToUser", user.getName()).append("roles", roleRefs), ReadPreference.primary());
            if (!ResultChecker.isOk(reply)) {
                throw new IllegalArgumentException(reply.toJson());
            }
            modifiedUsers.add(new Pair<>(user.getDatabase(), user.getName()));
        }
        current[0] = null;
    }
}
