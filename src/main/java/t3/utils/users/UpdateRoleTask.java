package t3.utils.users;

import com.mongodb.ReadPreference;

import org.bson.Document;

import app.utils.connman.Connection2;
import t3.utils.access.PrivilegeEntry;
import t3.utils.codec.DocumentConverter;
import t3.utils.mongo.ResultChecker;
import t3.utils.y.async.AbstractTask;

/**
 * Saves an edited role with updateRole, which replaces its privileges and role references.
 */
class UpdateRoleTask extends AbstractTask {

    final RoleManager manager;
    final Connection2 connection;
    final PrivilegeEntry role;

    UpdateRoleTask(RoleManager manager, Connection2 connection, PrivilegeEntry role) {
        this.manager = manager;
        this.connection = connection;
        this.role = role;
    }

    @Override
    public void execute() {
        Document reply = connection.getDatabase(role.getDatabase()).runCommand(
                DocumentConverter.toDocument(manager.updateRoleCommand(role)), ReadPreference.primary());
        if (!ResultChecker.isOk(reply)) {
            throw new IllegalArgumentException(reply.toJson());
        }
    }
}
