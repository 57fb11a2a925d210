package t3.eldanex.gui.aihelp;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * Keeps the size of the detached AI helper window whenever it is resized, so the next detached
 * window opens with it.
 */
class DetachedWindowResizeListener extends ControlAdapter {

    final DetachedHelperWindow window;

    DetachedWindowResizeListener(DetachedHelperWindow window) {
        this.window = window;
    }

    @Override
    public void controlResized(ControlEvent e) {
        Shell shell = window.shell;
        if (shell != null && !shell.isDisposed()) {
            PromptUtil.saveWindowSize(window.windowState, shell.getSize());
        }
    }
}
