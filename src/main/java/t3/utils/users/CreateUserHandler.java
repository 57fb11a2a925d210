package t3.utils.users;

import com.google.common.base.Function;

import java.util.function.Consumer;

import app.utils.document.Document2;
import t3.utils.y.async.BaseTask;

/**
 * Reports the end of a user creation. On the UI thread: an error goes to checkProceed; otherwise onFinish gets a document
 * labelled "createdUser" whose value is the created user.
 */
class CreateUserHandler extends BaseTask {

    final RoleManager manager;
    final Consumer<Document2> onFinish;
    final Function<String, Object> checkProceed;
    final t3.utils.access.DbUser user;

    CreateUserHandler(RoleManager manager, Consumer<Document2> onFinish, Function<String, Object> checkProceed, t3.utils.access.DbUser user) {
        this.manager = manager;
        this.onFinish = onFinish;
        this.checkProceed = checkProceed;
        this.user = user;
    }

    @Override
    public void run() {
        if (hasError()) {
            checkProceed.apply(getErrorMessage());
            return;
        }
        onFinish.accept(RolesResultHandler.result("createdUser", user));
    }
}
