/*
 * Rebuilds a menu each time it is shown. Old items are disposed, then these groups are appended in
 * order, with separators between them: saved-query and history items when licensed, the default
 * items, optional items when the editor enables them, and bookmark sharing items when the
 * team-sharing flag is on.
 */
package t3.eldanex.gui.aggregation;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class SavedQueriesMenuListener extends MenuAdapter {
    final Menu menu;
    final AggregationEditorPanel editor;

    SavedQueriesMenuListener(AggregationEditorPanel editor, Menu menu) {
        this.editor = editor;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // remove all current items
        for (MenuItem item : menu.getItems()) {
            // Clearing first keeps repeated showings from stacking duplicate items.
            item.dispose();
        }

        // saved queries and history
        if (app.utils.AppInfo.isLicensed(app.utils.AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            editor.addSavedQueryItems(menu);

            new MenuItem(menu, SWT.SEPARATOR);

            editor.addHistoryItems(menu);
        }

        // re-create the actions
        editor.addDefaultItems(menu);

        if (editor.showOptionalItems) {
            new MenuItem(menu, SWT.SEPARATOR);

            editor.addOptionalItems(menu);
        }

        if (app.utils.FeatureFlags.TEAM_SHARING.isEnabled()) {
            new MenuItem(menu, SWT.SEPARATOR);
            // A missing bookmark is passed on as null instead of being described.
            t3.utils.sharing.gui.menu.BookmarkMenuBuilder.addBookmarkMenuItems(menu, Optional.ofNullable(editor.getBookmark()).map(t3.model.SharedItem::describe).orElse(null), AggregationBookmark.getShareType());
        }
    }
}
