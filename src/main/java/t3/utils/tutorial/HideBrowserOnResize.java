/*
 * Hides the tutorial view's browser widget whenever the control this listener is attached to is
 * resized; ShowBrowserOnResize does the reverse.
 */
package t3.utils.tutorial;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class HideBrowserOnResize extends ControlAdapter {
    final TutorialView view;

    HideBrowserOnResize(TutorialView view) {
        this.view = view;
    }

    @Override
    public void controlResized(ControlEvent e) {
        view.browser.setVisible(false);
    }
}
