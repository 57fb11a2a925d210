package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.FocusTarget;

/**
 * A page of the results (overview, differences, multiple matches) was chosen: the tab's keyboard
 * paging now moves between the results' pages.
 */
class OverviewSelectionListener extends SelectionAdapter {

    final CompareResultsTab owner;

    OverviewSelectionListener(CompareResultsTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // This only sets the level. Keyboard paging reads it later.
        owner.tabLevel = FocusTarget.RESULTS_TAB;
    }
}
