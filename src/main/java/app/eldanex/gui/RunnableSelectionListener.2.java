package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the chooser's callback, read at click time, not at construction.
 */
class RunnableSelectionListener extends SelectionAdapter {

    final SourceChooser gui;

    RunnableSelectionListener(SourceChooser chooser) {
        gui = chooser;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        gui.callback.run();
    }
}
