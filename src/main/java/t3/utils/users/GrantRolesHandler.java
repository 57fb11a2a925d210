package t3.utils.users;

import java.util.ArrayList;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;

import app.utils.ResultCallback;
import app.utils.document.Document2;
import t3.utils.access.DbUser;
import t3.utils.y.async.BaseTask;

/**
 * Reports roles granted to users. On the UI thread: a failure names the user it stopped at; either way the callback gets the
 * (database, name) pairs of the changed users and onFinish is told, since some may be changed.
 */
class GrantRolesHandler extends BaseTask {

    final RoleManager manager;
    final ArrayList<Pair<String, String>> modifiedUsers;
    final java.util.List<t3.utils.access.PrivilegeEntry> roles;
    final ResultCallback callback;
    final DbUser[] current;
    final Consumer<Document2> onFinish;

    GrantRolesHandler(RoleManager manager, ArrayList<Pair<String, String>> modifiedUsers, java.util.List<t3.utils.access.PrivilegeEntry> roles, ResultCallback callback,
            DbUser[] current, Consumer<Document2> onFinish) {
        this.manager = manager;
        this.modifiedUsers = modifiedUsers;
        this.roles = roles;
        this.callback = callback;
        this.current = current;
        this.onFinish = onFinish;
    }

    @Override
    public void run() {
        if (hasError()) {
            callback.onError("Failed to grant roles to user \"" + (current[0] == null ? "" : current[0].getName()) + "\": "
                    + getErrorMessage());
        } else {
            callback.onSuccess(modifiedUsers);
        }
        onFinish.accept(RolesResultHandler.result("modifiedUsers", modifiedUsers));
    }
}
