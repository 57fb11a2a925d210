/*
 * Advances the conflict dialog's document view by a page of 50 rows from the dialog's pageOffset,
 * moves pageOffset to the page end, and updates the range label and the previous, next and last
 * buttons.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

class PageNavigationListener extends SelectionAdapter {
    final Label rangeLabel;
    final ToolItem previousButton;
    final ToolItem nextButton;
    final ToolItem lastButton;
    final Composite container;
    final ResolveConflictsDialog dialog;

    PageNavigationListener(ResolveConflictsDialog dialog, Label rangeLabel, ToolItem previousButton, ToolItem nextButton, ToolItem lastButton, Composite container) {
        this.dialog = dialog;
        this.rangeLabel = rangeLabel;
        this.previousButton = previousButton;
        this.nextButton = nextButton;
        this.lastButton = lastButton;
        this.container = container;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        int startRange = dialog.pageOffset;
        int endRange = startRange + 50;
        // With pageOffset 0 and 120 documents, rows 0 to 50 show and pageOffset becomes 50;
        // previous stays disabled, next is enabled, and last enables once pageOffset reaches 100.
        // Past the count, only the buttons update.
        if (startRange <= dialog.documentsView.getCount()) {
            dialog.documentsView.showRange(startRange, endRange);
            rangeLabel.setText(startRange + " - " + endRange);
            rangeLabel.getParent().layout(true);
            dialog.pageOffset = endRange;
        }
        previousButton.setEnabled(dialog.pageOffset - 50 > 0);
        nextButton.setEnabled(dialog.pageOffset < dialog.documentsView.getCount());
        lastButton.setEnabled(dialog.pageOffset - 50 >= 50);
        container.layout(true, true);
    }
}
