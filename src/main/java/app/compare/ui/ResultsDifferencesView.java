package app.compare.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.docsview.QueryType;
import app.utils.gui.FocusTarget;
import t3.compare.ui.views.DifferencesView;

/**
 * The differences page of a results tab: when it gets the focus, the tab's keyboard paging moves
 * between the results' pages.
 */
class ResultsDifferencesView extends DifferencesView {

    ResultsDifferencesView(CompareResultsTab owner, Composite parent, QueryType queryType, boolean showSource,
            boolean showTarget) {
        super(parent, queryType, showSource, showTarget);
        // Activating this page or a control in it switches the tab's paging to the results' pages.
        addListener(SWT.Activate, e -> owner.tabLevel = FocusTarget.RESULTS_TAB);
    }
}
