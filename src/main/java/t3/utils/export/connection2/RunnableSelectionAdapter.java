package t3.utils.export.connection2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/*********************************************************
 * A simple {@link SelectionAdapter} you can use to handle
 * user interface callbacks in {@link Runnable}s rather than
 * having to create a new class to implement the SelectionListener
 * interface in order to declare the method to call.
 */
class RunnableSelectionAdapter extends SelectionAdapter {
    final Runnable action;

    RunnableSelectionAdapter(Runnable action) {
        this.action = action;
    }

    /**
     * Only widgetSelected is overridden, so default selection (for example Enter or a
     * double-click) does nothing.
     */
    @Override public void widgetSelected(SelectionEvent e) {
        action.run();
    }
}
