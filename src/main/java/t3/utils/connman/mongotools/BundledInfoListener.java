/*
 * Handles a click on the info item shown beside a disabled bundled-tool option by opening a popup
 * that says the option needs a build with bundled mongo tools.
 */
package t3.utils.connman.mongotools;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

import app.utils.AppInfo;
import app.utils.gui.InfoPopup;

class BundledInfoListener extends SelectionAdapter {
  final Composite parent;
  final ToolBar toolBar;
  final ToolSelectionGroup owner;

  BundledInfoListener(ToolSelectionGroup owner, Composite parent, ToolBar toolBar) {
    this.owner = owner;
    this.parent = parent;
    this.toolBar = toolBar;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // The popup is built on the parent's shell with the message, two 200 values and the toolbar,
    // and is then shown and focused.
    Shell shell =
        InfoPopup
            .create(parent.getShell(), "This option is only available in versions of "
                + AppInfo.getName() + " with bundled mongo tools.", 200, 200, toolBar);

    shell.setVisible(true);
    shell.setFocus();
  }
}
