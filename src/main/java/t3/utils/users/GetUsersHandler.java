package t3.utils.users;

import com.google.common.base.Function;

import java.util.function.Consumer;

import app.utils.document.Document2;
import t3.utils.y.async.BaseTask;

/**
 * Hands on the users that GetUsersTask loaded. On the UI thread: an error goes to checkProceed; otherwise onFinish gets a document
 * labelled "users" whose value is the loaded user list.
 */
class GetUsersHandler extends BaseTask {

    final RoleManager manager;
    final Consumer<Document2> onFinish;
    final Function<String, Object> checkProceed;
    final t3.utils.access.UserList users;

    GetUsersHandler(RoleManager manager, Consumer<Document2> onFinish, Function<String, Object> checkProceed, t3.utils.access.UserList users) {
        this.manager = manager;
        this.onFinish = onFinish;
        this.checkProceed = checkProceed;
        this.users = users;
    }

    @Override
    public void run() {
        if (hasError()) {
            checkProceed.apply(getErrorMessage());
            return;
        }
        onFinish.accept(RolesResultHandler.result("users", users));
    }
}
