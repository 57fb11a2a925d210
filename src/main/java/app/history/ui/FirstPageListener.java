/*
 * Handles the pager's first-page button in the conflict dialog. It shows rows 0 to 50 in the
 * documents view, updates the range label and the dialog's pageOffset, then recomputes which
 * navigation buttons are enabled.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

class FirstPageListener extends SelectionAdapter {
    final ResolveConflictsDialog dialog;
    final Label pageLabel;
    final ToolItem firstItem;
    final ToolItem nextItem;
    final ToolItem prevItem;
    final Composite pagerComposite;

    FirstPageListener(ResolveConflictsDialog dialog, Label pageLabel, ToolItem first, ToolItem next, ToolItem previous, Composite pagerComposite) {
        this.dialog = dialog;
        this.pageLabel = pageLabel;
        this.firstItem = first;
        this.nextItem = next;
        this.prevItem = previous;
        this.pagerComposite = pagerComposite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        int selectFrom = 0;
        int selectTo = 50;
        dialog.documentsView.showRange(selectFrom, selectTo);
        pageLabel.setText(selectFrom + " - " + selectTo);
        pageLabel.getParent().layout(true);
        // pageOffset holds the end of the shown range, which here is 50.
        dialog.pageOffset = selectTo;

        // With pageOffset 50, first is disabled (0 > 0 is false), previous is disabled (0 >= 50 is
        // false), and next stays enabled only if more than 50 documents exist.
        firstItem.setEnabled(dialog.pageOffset - 50 > 0);
        nextItem.setEnabled(dialog.pageOffset < dialog.documentsView.getTotalCount());
        prevItem.setEnabled(dialog.pageOffset - 50 >= 50);

        pagerComposite.layout(true, true);
    }
}
