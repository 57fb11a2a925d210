/*
 * Selection listener that calls refresh on whatever RefreshableView it was built with.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener for refresh action; tells view to refresh.
 */
class RefreshActionListener extends SelectionAdapter {

  final RefreshableView view;

  RefreshActionListener(RefreshableView view) {
    super();
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent se) {
    view.refresh();
  }

}
