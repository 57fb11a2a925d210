package t3.utils.bookmarks.ui.common;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.widgets.Menu;

import app.resource.ConnectionModel;
import t3.utils.query.bookmarks.common.BookmarkUtils;
import t3.utils.sharing.gui.menu.BookmarkMenuBuilder;

/**
 * Shared pieces of the saved-entry screens: the sharing items of a saved entry's context menu and
 * the check of a typed name.
 */
public final class BookmarkUi {

    private BookmarkUi() {
    }

    /**
     * @param model the resource that holds the entry
     * @param label what the entry is called in the menu
     * @return The sharing items of the entry's menu, added by {@link EntryMenu#addItems()}
     */
    public static EntryMenu menuFor(Menu menu, ConnectionModel model, Object label) {
        return new EntryMenu(menu, model, label);
    }

    /**
     * A name is refused when it is blank or longer than a saved entry's name may be.
     */
    public static IInputValidator createNameValidator() {
        // A returned message is shown as the error, and null accepts the name.
        return text -> {
            // Surrounding white space is ignored for both checks, so "  a  " counts as one
            // character.
            String name = text == null ? "" : text.trim();
            if (name.isEmpty()) {
                return "Please enter a non-blank name.";
            }
            // Only the trimmed length is compared with the limit.
            return name.length() > BookmarkUtils.MAX_NAME_LENGTH ? BookmarkUtils.getNameLengthHint("folder") : null;
        };
    }

    /**
     * The sharing items of one saved entry's context menu.
     */
    public static final class EntryMenu {
        private final Menu menu;
        private final ConnectionModel model;
        private final Object label;

        EntryMenu(Menu menu, ConnectionModel model, Object label) {
            this.menu = menu;
            this.model = model;
            this.label = label;
        }

        /**
         * Items are added only when this is called; building an EntryMenu leaves the menu
         * untouched.
         */
        public void addItems() {
            BookmarkMenuBuilder.addBookmarkMenuItems(menu, model, label);
        }
    }
}
