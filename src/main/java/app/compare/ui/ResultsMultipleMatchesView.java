package app.compare.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.connman.Connection2;
import app.utils.gui.FocusTarget;
import t3.compare.ui.views.MultipleMatchesView;

/**
 * The multiple-matches page of a results tab: when it gets the focus, the tab's keyboard paging
 * moves between the results' pages.
 */
class ResultsMultipleMatchesView extends MultipleMatchesView {

    ResultsMultipleMatchesView(CompareResultsTab owner, Connection2 source, Connection2 target, Composite parent,
            CompareResultsTab tab) {
        super(parent, source, target);
        // The level is set on tab, the last argument, whenever this page or a control in it is
        // activated.
        addListener(SWT.Activate, e -> tab.tabLevel = FocusTarget.RESULTS_TAB);
    }
}
