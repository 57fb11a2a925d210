/*
 * Runs the action given at construction on every mouse press, whatever the button or position.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class RunOnMouseDownListener extends MouseAdapter {

    final SourceChooser gui;
    final Runnable action;

    RunOnMouseDownListener(SourceChooser chooser, Runnable runnable) {
        this.gui = chooser;
        this.action = runnable;
    }

    public void mouseDown(MouseEvent event) {
        action.run();
    }
}
