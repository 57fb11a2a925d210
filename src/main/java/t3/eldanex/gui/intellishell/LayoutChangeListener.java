/*
 * Control listener that reports activity on the tab to the shared MainLayout singleton: a resize
 * sets its resizing flag on and a move sets it off.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

import t3.eldanex.gui.layout.MainLayout;

/**
 * Notifies the main layout when the tab is moved or resized.
 */
class LayoutChangeListener implements ControlListener {

  final IntelliShellTab host;

  LayoutChangeListener(IntelliShellTab host) {
    this.host = host;
  }

  @Override
  public void controlMoved(ControlEvent controlEvent) {
    // Because a move clears the flag, a move that follows a resize ends the resizing state.
    MainLayout.getInstance().setResizing(false);
  }

  @Override
  public void controlResized(ControlEvent controlEvent) {
    MainLayout.getInstance().setResizing(true);
  }
}
