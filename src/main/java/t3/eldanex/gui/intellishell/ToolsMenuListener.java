package t3.eldanex.gui.intellishell;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.eldanex.gui.MenuBuilder;
import app.resource.ConnectionModel;
import t3.model.SharedItem;
import app.utils.FeatureFlags;
import t3.utils.sharing.gui.menu.BookmarkMenuBuilder;

/**
 * Rebuilds the owner's menu each time it is shown.
 */
class ToolsMenuListener extends MenuAdapter {

  final Menu menu;
  final boolean showExtras;
  final AbstractIntelliShellPanel owner;

  /** Creates a new menu listener. */
  ToolsMenuListener(AbstractIntelliShellPanel owner, Menu menu, boolean showExtras) {
    this.owner = owner;
    this.menu = menu;
    this.showExtras = showExtras;
  }

  /** Rebuilds the menu items. */
  @Override
  public void menuShown(MenuEvent e) {

    // Remove all of the old items that are in the menu
    for (MenuItem item : menu.getItems()) {
      item.dispose();
    }

    // Add the owner's leading items, the shared items and the owner's trailing items
    if (showExtras) {
      owner.addLeadingItems(menu);
      MenuBuilder.addItems(menu);
      owner.addTrailingItems(menu);
    }

    // Add the owner's own items
    owner.addExtraItems(menu);

    // Each step appends, so the sharing items always follow the owner's items, after a separator.
    if (FeatureFlags.TEAM_SHARING.isEnabled()) {
      // Separate the team sharing items from the rest of the menu
      new MenuItem(menu, SWT.SEPARATOR);

      // Look up the selected bookmark (if present)
      ScriptBookmark bookmark = (ScriptBookmark) owner.getController().getHost().getSelectedItem();

      // With no selected bookmark the model is null and the sharing items are built without one;
      // the cast fails if describe returns anything other than a ConnectionModel.
      ConnectionModel model = Optional.ofNullable(bookmark).map(SharedItem::describe).orElse(null);

      // Add the team sharing menu items
      BookmarkMenuBuilder.addBookmarkMenuItems(menu, model, ScriptBookmark.getTypeLabel());
    }
  }
}
