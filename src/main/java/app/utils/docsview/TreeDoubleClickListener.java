/*
 * Responds to a double-click in the tree by toggling the first selected element. A collapsed node
 * with children is expanded one level and an expanded one is collapsed fully, and the owner is
 * told which field changed. Columns are then resized if auto-resize is on. A pager is grown
 * instead: its document is refreshed and the next document is selected and revealed.
 */
package app.utils.docsview;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;

import app.utils.document.DocumentField;

class TreeDoubleClickListener implements IDoubleClickListener {
    final DocumentViewStack owner;
    TreeDoubleClickListener(DocumentViewStack owner) {
        this.owner = owner;
    }

    @Override
    public void doubleClick(DoubleClickEvent event) {
        IStructuredSelection selection = (IStructuredSelection) event.getSelection();
        if (selection == null || selection.isEmpty()) return;
        final Object firstElement = selection.getFirstElement();
        // The element is captured once before the work is handed to the owner's UI runner, so the
        // lambda does not read the selection again for the toggle.
        this.owner.runInUi(() -> {
            ITreeContentProvider cp = (ITreeContentProvider) this.owner.treeViewer.getContentProvider();
            if (cp.hasChildren(firstElement)) {
                if (this.owner.treeViewer.getExpandedState(firstElement)) {
                    this.owner.treeViewer.collapseToLevel(firstElement, -1);
                    // The casts here and below assume every element with children is a
                    // DocumentField.
                    this.owner.onFieldCollapsed((DocumentField)firstElement, false);
                }
                else {
                    this.owner.treeViewer.expandToLevel(firstElement, 1);
                    this.owner.onFieldExpanded((DocumentField)firstElement);
                }
            }
            if (this.owner.viewOptions.isAutoResize()) this.owner.resizeColumns();
            if(firstElement instanceof DocumentPager) {
                DocumentPager dp = (DocumentPager) selection.getFirstElement();
                // The next document is read before the page grows, and is selected after the
                // refresh so the tree scrolls to it.
                DocumentField df = dp.getNextDocument();
                dp.growPageSize();
                this.owner.treeViewer.refresh(dp.getDocument());
                if(df != null) owner.treeViewer.setSelection(new StructuredSelection(df), true);
            }
        });
    }
}
