/*
 * Menu listener that, each time the menu is shown, appends a "Run Prompt" push item with the run
 * icon and Enter as accelerator, wired to a RunPromptListener.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.ContextMenuItem;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

/** Adds the run prompt item whenever the menu is shown. */
class RunPromptMenuListener extends MenuAdapter {

  final Menu menu;
  final PromptPanel owner;

  RunPromptMenuListener(PromptPanel owner, Menu menu) {
    this.owner = owner;
    this.menu = menu;
  }

  @Override
  public void menuShown(MenuEvent e) {
    // A separator goes in only when the menu already holds items, so an empty menu does not start
    // with one.
    if (menu.getItems().length > 0) {
      new MenuItem(menu, SWT.SEPARATOR);
    }

    // Add the run prompt item
    MenuItem runItem = new ContextMenuItem(menu, SWT.PUSH);
    runItem.setText("Run Prompt");
    runItem.setImage(IconManager.getIcon(IconKey.Run));
    runItem.setAccelerator(SWT.CR);

    runItem.addSelectionListener(new RunPromptListener(this));
    // The enabled state is read at show time, so the item is usable only if the controller was
    // idle when the menu opened.
    runItem.setEnabled(owner.getController().isIdle());
  }
}
