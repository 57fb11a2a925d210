package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.TabFolders;
import app.utils.gui.FocusTarget;

/**
 * Closes all result tabs of the tab's results folder and moves focus tracking to the top-level tab.
 */
class ClearResultsListener extends SelectionAdapter {
    final MapReduceTab mapReduceTab;

    ClearResultsListener(MapReduceTab mapReduceTab) {
        super();
        this.mapReduceTab = mapReduceTab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        mapReduceTab.focusArea = FocusTarget.TOP_LEVEL_TAB;

        TabFolders.clear(mapReduceTab.resultsFolder);
    }
}
