package t3.utils.users;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import app.utils.document.Document2;
import t3.utils.y.async.BaseTask;

/**
 * Reports the end of a role update. On the UI thread: an error goes to the callback as (title, message); otherwise onFinish
 * gets a document labelled "updatedRole".
 */
class UpdateRoleHandler extends BaseTask {

    final RoleManager manager;
    final BiConsumer<String, String> callback;
    final t3.utils.access.PrivilegeEntry role;
    final Consumer<Document2> onFinish;

    UpdateRoleHandler(RoleManager manager, BiConsumer<String, String> callback, t3.utils.access.PrivilegeEntry role, Consumer<Document2> onFinish) {
        this.manager = manager;
        this.callback = callback;
        this.role = role;
        this.onFinish = onFinish;
    }

    @Override
    public void run() {
        if (hasError()) {
            callback.accept("Failed to update role", getErrorMessage());
            return;
        }
        onFinish.accept(RolesResultHandler.result("updatedRole", role));
    }
}
