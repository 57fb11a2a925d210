package t3.utils.bookmark.ui.dialog;

import java.util.Objects;

import org.eclipse.swt.widgets.Shell;

import app.resource.ConnectionModel;
import app.utils.ItemKind;
import sharing.invitations.FolderResource;
import t3.resource.ShareRole;
import t3.sync.SharedFolder;
import t3.utils.gui.account.AccountDetails;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.query.bookmarks.common.BookmarkUtils;

/**
 * The rules of the saved-entry editor about where an entry is kept: whether it is one of the
 * user's own entries, whether the user may change it in its shared folder, and the question asked
 * before a shared entry is changed for every member.
 */
public final class EntryLocationRules {

    private EntryLocationRules() {
    }

    /**
     * @param kind what the entry is, e.g. "query"
     * @return The message shown when a name is too long
     */
    public static String limitMessage(String kind) {
        return BookmarkUtils.getNameLengthHint(kind);
    }

    /**
     * @return Whether the resource is one of the user's own (not kept in a shared folder)
     */
    public static boolean isLocal(ConnectionModel resource) {
        return resource == null || resource.getSharedFolderId() == null;
    }

    /**
     * A shared entry may be changed by the folder's admins and editors, unless another member holds
     * it.
     */
    public static boolean canEdit(ConnectionModel resource, SharedFolder folder, AccountDetails account) {
        if (folder == null || folder.getRole() == null || folder.getRole() == ShareRole.VIEWER) {
            return false;
        }
        return resource.getLock() == null || Objects.equals(resource.getLock().getEmail(), account.getEmail());
    }

    /**
     * An entry of the same name may be replaced unless it is read-only or in a folder the user can't
     * write to.
     */
    public static boolean canOverwrite(ConnectionModel existing) {
        boolean readOnly = existing.getDetails() != null && existing.getDetails().isReadLock();
        return !readOnly && existing.isWritable();
    }

    /**
     * Asks before an entry kept in a shared folder is changed, since the change reaches every member
     * of the folder; entries of the user's own resources are saved without asking.
     */
    public static ShareChoice confirmShare(Shell shell, FolderResource resource, ItemKind label) {
        if (!(resource instanceof ConnectionModel model) || isLocal(model)) {
            return ShareChoice.SAVE;
        }
        String kind = label == null ? "item" : label.getDisplayName();
        boolean save = MessageDialogs.askConfirm(shell, "Save shared " + kind,
                String.format("The %s \"%s\" is kept in a shared folder. Saving changes it for every member of the folder.",
                        kind, model.getName()),
                "Save");
        return save ? ShareChoice.SAVE : ShareChoice.CANCEL;
    }
}
