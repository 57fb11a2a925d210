/*
 * Makes the tutorial view's browser widget visible whenever the control this listener is attached
 * to is resized, undoing HideBrowserOnResize.
 */
package t3.utils.tutorial;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class ShowBrowserOnResize extends ControlAdapter {
    final TutorialView view;

    ShowBrowserOnResize(TutorialView view) {
        this.view = view;
    }

    @Override
    public void controlResized(ControlEvent e) {
        view.browser.setVisible(true);
    }
}
