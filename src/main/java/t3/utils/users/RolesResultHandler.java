package t3.utils.users;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.function.Consumer;

import app.utils.document.Document2;
import t3.utils.access.PrivilegeEntry;
import t3.utils.y.async.BaseTask;

/**
 * Hands on the roles that LoadRolesTask read. On the UI thread: an error goes to checkProceed;
 * otherwise onFinish gets a document labelled "roles" whose value is the role list.
 */
class RolesResultHandler extends BaseTask {

    final RoleManager manager;
    final Consumer<Document2> onFinish;
    final Function<String, Object> checkProceed;
    final ArrayList<PrivilegeEntry> roles;

    RolesResultHandler(RoleManager manager, Consumer<Document2> onFinish, Function<String, Object> checkProceed,
                       ArrayList<PrivilegeEntry> roles) {
        this.manager = manager;
        this.onFinish = onFinish;
        this.checkProceed = checkProceed;
        this.roles = roles;
    }

    @Override
    public void run() {
        // An error goes only to checkProceed, and onFinish is not called.
        if (hasError()) {
            checkProceed.apply(getErrorMessage());
            return;
        }
        onFinish.accept(result("roles", roles));
    }

    /**
     * @return The document by which the users and roles handlers hand on what a task produced
     */
    static Document2 result(String label, Object value) {
        // The label is how onFinish tells results apart: "users", "roles" or "modifiedUsers". The
        // value is stored as given.
        Document2 result = new Document2(label, "_id");
        result.setValue(value);
        return result;
    }
}
