package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.TabFolders;
import app.utils.gui.FocusTarget;

/**
 * Opens the tab's results folder with the desktop and moves focus tracking to the top-level tab.
 */
class Participant extends SelectionAdapter {
    final MapReduceTab mapReduceTab;

    Participant(MapReduceTab mapReduceTab) {
        super();
        this.mapReduceTab = mapReduceTab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        mapReduceTab.focusArea = FocusTarget.TOP_LEVEL_TAB;

        TabFolders.clear(mapReduceTab.resultsFolder);
    }
}
