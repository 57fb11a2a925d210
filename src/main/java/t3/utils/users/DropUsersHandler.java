package t3.utils.users;

import java.util.ArrayList;
import java.util.function.Consumer;

import app.utils.ResultCallback;
import app.utils.document.Document2;
import t3.utils.access.DbUser;
import t3.utils.y.async.BaseTask;

/**
 * Reports dropped users on the UI thread: a failure names the user it stopped at; either way the
 * callback gets the log of what was dropped and onFinish is told, since some drops may be done.
 */
class DropUsersHandler extends BaseTask {

    final RoleManager manager;
    final ResultCallback callback;
    final ArrayList<String> log;
    final DbUser[] current;
    final Consumer<Document2> onFinish;

    DropUsersHandler(RoleManager manager, ResultCallback callback, ArrayList<String> log, DbUser[] current,
                     Consumer<Document2> onFinish) {
        this.manager = manager;
        this.callback = callback;
        this.log = log;
        this.current = current;
        this.onFinish = onFinish;
    }

    @Override
    public void run() {
        if (hasError()) {
            callback.onError("Failed to drop user \"" + (current[0] == null ? "" : current[0].getName()) + "\": "
                    + getErrorMessage());
        } else {
            callback.onSuccess(log);
        }
        onFinish.accept(RolesResultHandler.result("droppedUsers", log));
    }
}
