package t3.utils.users;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import app.utils.document.Document2;
import t3.utils.y.async.BaseTask;

/**
 * Hands on the role details that LoadRoleDetailsTask read. On the UI thread: an error goes to the callback as (title, message); otherwise onFinish
 * gets a document labelled "roles".
 */
class RoleInfoHandler extends BaseTask {

    final RoleManager manager;
    final BiConsumer<String, String> callback;
    final java.util.ArrayList<t3.utils.access.PrivilegeEntry> roles;
    final Consumer<Document2> onFinish;

    RoleInfoHandler(RoleManager manager, BiConsumer<String, String> callback, java.util.ArrayList<t3.utils.access.PrivilegeEntry> roles, Consumer<Document2> onFinish) {
        this.manager = manager;
        this.callback = callback;
        this.roles = roles;
        this.onFinish = onFinish;
    }

    @Override
    public void run() {
        if (hasError()) {
            callback.accept("Failed to load role", getErrorMessage());
            return;
        }
        onFinish.accept(RolesResultHandler.result("roles", roles));
    }
}
