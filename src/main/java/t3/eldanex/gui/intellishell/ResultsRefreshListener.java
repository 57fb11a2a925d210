package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The results tool bar's Refresh: runs the panel's query again and shows its documents anew.
 */
class ResultsRefreshListener extends SelectionAdapter {

    final ResultsToolbarView view;

    ResultsRefreshListener(ResultsToolbarView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.parentView.showDocuments();
    }
}
