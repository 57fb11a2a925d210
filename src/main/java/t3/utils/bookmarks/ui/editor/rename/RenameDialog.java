/*
 * Lets the user rename a folder or query bookmark in an input dialog whose validator rejects
 * blank, duplicate or overlong names. On OK, if the trimmed name differs from the current one, a
 * duplicate of the bookmark with the same id and the new name is handed to the item manager's
 * replace, and its outcome is kept in result. showAndGetResult opens the dialog and returns that
 * outcome, which stays BOOKMARK_NOT_SAVED when no replace happened.
 */
package t3.utils.bookmarks.ui.editor.rename;

import java.util.Objects;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.resource.ConnectionModel;
import t3.utils.gui.dialogs.ResizableInputDialog;
import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.bookmarks.FolderEntry;
import t3.eldanex.gui.bookmarks.ItemManager;
import t3.utils.bookmark.ui.BookmarkEditResult;
import t3.utils.query.bookmarks.common.BookmarkUtils;

/**
 * Dialog for renaming a bookmarked folder or query.
 */
public class RenameDialog extends ResizableInputDialog {
    final Bookmark node;
    final ConnectionModel parent;
    final Shell parentShell;
    final String type;
    /**
     * Stays BOOKMARK_NOT_SAVED unless okPressed calls replace, so a cancelled or unchanged rename
     * reports not saved.
     */
    BookmarkEditResult result = BookmarkEditResult.BOOKMARK_NOT_SAVED;

    public RenameDialog(final Shell parentShell, final Bookmark bookmarkNode) {
        // Title, prompt and validator are derived statically from the bookmark because super must
        // be called before any field, including type, is assigned.
        super(parentShell,
                String.format("Rename %s", describeKind(bookmarkNode)),
                String.format("Type the new name for the %s:", describeKind(bookmarkNode)),
                bookmarkNode.getName(), createNameValidator(bookmarkNode), true
        );
        this.parentShell = parentShell;
        this.node = bookmarkNode;
        this.parent = bookmarkNode.describe();
        this.type = describeKind(bookmarkNode);
    }

    private static IInputValidator createNameValidator(final Bookmark bookmarkNode) {
        // Checks run on the trimmed name in order: blank, then a name already used in the same
        // folder, then length over 125 characters; null means valid. The duplicate lookup is
        // skipped when the name equals the current one, so " Reports " for a bookmark named
        // "Reports" passes.
        return (newName) -> {
            final String trimmedName = newName.trim();
            if (trimmedName.isEmpty()) {
                return String.format("Given %s name is empty, please enter a non-blank name.", describeKind(bookmarkNode));
            } else if (!Objects.equals(bookmarkNode.getName(), trimmedName) &&
                    bookmarkNode.getItemManager().findByName(trimmedName, bookmarkNode.getFolderId()) != null) {
                return duplicateNameMessage(bookmarkNode);
            } else if (trimmedName.length() > 125) {
                return BookmarkUtils.getNameLengthHint(describeKind(bookmarkNode));
            }
            return null;
        };
    }

    private static String duplicateNameMessage(final Bookmark bookmarkNode) {
        return String.format("Given %s name already exists.", describeKind(bookmarkNode));
    }

    private static String describeKind(final Bookmark bookmarkNode) {
        // Any bookmark that is not a FolderEntry is labelled "query" in titles and messages.
        return bookmarkNode instanceof FolderEntry ? "folder" : "query";
    }

    @Override
    protected void okPressed() {
        final String newName = getValue();
        // only rename if the name actually changed
        if (newName != null && !Objects.equals(node.getName(), newName.trim())) {
            final ItemManager itemMan = node.getItemManager();
            // The copy is given the original id so the renamed bookmark keeps the identity of the
            // node it replaces.
            final Bookmark nodeCopy = (Bookmark) node.duplicate();
            nodeCopy.setId(node.getId());
            nodeCopy.setName(newName.trim());
            result = itemMan.replace(node, nodeCopy);
            // A failed replace only logs a warning; the dialog still closes and the unsaved result
            // is what showAndGetResult returns.
            if (!result.isSaved()) {
                Logger.warn("Failed to rename query " + node.getName());
            }
            super.okPressed();
        } else {
            super.okPressed();
        }
    }

    @Override
    public boolean close() {
        return super.close();
    }

    /**
     * Opens this dialog and returns the result of the operation.
     */
    public BookmarkEditResult showAndGetResult() {
        // result is read after open returns, so it reflects okPressed only when the dialog blocks
        // on open.
        super.open();
        return result;
    }
}
