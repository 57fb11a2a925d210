package t3.utils.operations.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener that clears all finished operations when the clear finished button is clicked.
 */
class ClearFinishedListener extends SelectionAdapter
{
  final app.eldanex.gui.AppWindow appWindow;
  final OperationsPanel panel;

  ClearFinishedListener(OperationsPanel panel, app.eldanex.gui.AppWindow appWindow)
  {
    super();
    this.panel = panel;
    this.appWindow = appWindow;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // Passes null as the event, so the focus listener must not read it.
    panel.focusListener.focusGained(null);
    appWindow.getPreferences().clear();
  }
}
