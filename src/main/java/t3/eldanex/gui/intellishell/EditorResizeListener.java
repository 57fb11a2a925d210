package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

/**
 * Listener for resizing the IntelliShell panel window, updates the view's layout.
 */
class EditorResizeListener extends ControlAdapter {

  final IntelliShellView owner;

  EditorResizeListener(IntelliShellView owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void controlResized(ControlEvent e) {
    // Passes false on every resize of the panel.
    owner.updateLayout(false);
  }

}
