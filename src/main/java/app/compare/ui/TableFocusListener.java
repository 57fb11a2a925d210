package app.compare.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.FocusTarget;

/**
 * When a table of the results has the focus, the tab's keyboard paging moves between the results'
 * pages.
 */
class TableFocusListener extends FocusAdapter {

    final CompareResultsTab owner;

    TableFocusListener(CompareResultsTab owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Focus on any results table switches the tab's paging to the results' pages.
        owner.tabLevel = FocusTarget.RESULTS_TAB;
    }
}
