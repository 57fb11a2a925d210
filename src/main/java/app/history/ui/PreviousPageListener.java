/*
 * Handles the pager's previous-page button in the conflict dialog. It moves the shown 50-row range
 * back one page, then recomputes the navigation buttons from the new pageOffset.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

class PreviousPageListener extends SelectionAdapter {
    final ToolItem firstItem;
    final ToolItem nextItem;
    final ToolItem prevItem;
    final ResolveConflictsDialog dialog;
    final Label pageLabel;
    final Composite pagerComposite;

    PreviousPageListener(ResolveConflictsDialog dialog, Label pageLabel, ToolItem first, ToolItem next, ToolItem previous, Composite pagerComposite) {
        this.dialog = dialog;
        this.pageLabel = pageLabel;
        this.firstItem = first;
        this.nextItem = next;
        this.prevItem = previous;
        this.pagerComposite = pagerComposite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // pageOffset marks the end of the shown range, so the previous page runs from two page
        // sizes back to one page size back. From pageOffset 150 it shows 50 - 100 and stores 100;
        // from 50, selectFrom would be -50, so nothing changes.
        int selectFrom = dialog.pageOffset - 50 - 50;
        int selectTo = dialog.pageOffset - 50;
        if (selectFrom >= 0) {
            dialog.documentsView.showRange(selectFrom, selectTo);
            pageLabel.setText(selectFrom + " - " + selectTo);
            pageLabel.getParent().layout(true);
            dialog.pageOffset = selectTo;
        }

        // The buttons are recomputed even when the range did not change.
        firstItem.setEnabled(dialog.pageOffset - 50 > 0);
        nextItem.setEnabled(dialog.pageOffset < dialog.documentsView.getTotalCount());
        prevItem.setEnabled(dialog.pageOffset - 50 >= 50);
        
        pagerComposite.layout(true, true);
    }
}
