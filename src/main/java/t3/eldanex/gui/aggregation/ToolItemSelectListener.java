package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The action arrow of a results panel's header: runs the panel's action.
 */
class ToolItemSelectListener extends SelectionAdapter {
    private final ResultsPanel panel;

    ToolItemSelectListener(ResultsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // onRun is null for a panel without an action; the arrow then does nothing.
        if (panel.onRun != null) {
            panel.onRun.run();
        }
    }
}
