package t3.sharing.ui.folders.pages;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Shell;

import app.elderex.EldeRexApi;
import app.resource.Participant;
import t3.common.http.ApiResponse;
import t3.sync.SharedFolder;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.UiThread;

/**
 * Gives the invited members of a shared folder their roles at the sharing service.
 */
public final class FolderPermissions {

    private FolderPermissions() {
    }

    /**
     * @return {@code true} when there is nobody to invite or the service took the invitations;
     * otherwise the user is told and {@code false} is returned
     */
    public static boolean apply(SharedFolder folder, List<Participant> members, Consumer<Exception> onFailure, Shell shell) {
        if (members == null || members.isEmpty()) {
            return true;
        }
        ApiResponse response = EldeRexApi.shareFolder(folder.getId().toHexString(), members, onFailure);
        if (response != null && response.getStatusCode() < 300) {
            return true;
        }
        UiThread.execute(shell, () -> MessageDialogs.showError(shell, "Inviting members failed",
                "The folder \"" + folder.getName() + "\" was created, but its members could not be invited."));
        return false;
    }
}
