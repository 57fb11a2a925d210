package t3.utils.users;

import java.util.ArrayList;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;

import app.utils.ResultCallback;
import app.utils.document.Document2;
import t3.utils.access.DbUser;
import t3.utils.y.async.BaseTask;

/**
 * Reports roles taken from users. On the UI thread: a failure names the user it stopped at; either way the callback gets the
 * (database, name) pairs of the changed users and onFinish is told, since some may be changed.
 */
class RevokeRolesHandler extends BaseTask {

    final RoleManager manager;
    final ArrayList<Pair<String, String>> modifiedUsers;
    final java.util.Map<DbUser, t3.utils.access.PrivilegeEntry> unassignments;
    final ResultCallback callback;
    final DbUser[] current;
    final Consumer<Document2> onFinish;

    RevokeRolesHandler(RoleManager manager, ArrayList<Pair<String, String>> modifiedUsers, java.util.Map<DbUser, t3.utils.access.PrivilegeEntry> unassignments, ResultCallback callback,
            DbUser[] current, Consumer<Document2> onFinish) {
        this.manager = manager;
        this.modifiedUsers = modifiedUsers;
        this.unassignments = unassignments;
        this.callback = callback;
        this.current = current;
        this.onFinish = onFinish;
    }

    @Override
    public void run() {
        if (hasError()) {
            callback.onError("Failed to revoke roles from user \"" + (current[0] == null ? "" : current[0].getName()) + "\": "
                    + getErrorMessage());
        } else {
            callback.onSuccess(modifiedUsers);
        }
        onFinish.accept(RolesResultHandler.result("modifiedUsers", modifiedUsers));
    }
}
