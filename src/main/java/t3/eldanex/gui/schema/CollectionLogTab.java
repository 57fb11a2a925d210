package t3.eldanex.gui.schema;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.swt.TabPane;

/**
 * A target collection's tab in the Reschema editor's log pane: the lines its monitor writes.
 */
class CollectionLogTab extends Composite {
    private final CollectionInfo collection;
    private final CTabItem item;
    private final Text text;

    CollectionLogTab(TabPane tabs, CollectionInfo collection) {
        super(tabs, SWT.NONE);
        this.collection = collection;
        setLayout(new FillLayout());
        text = new Text(this, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        item = tabs.addTab(collection.getLabel(), this, false);
    }

    void appendLog(String line) {
        text.append(line + "\n");
    }

    /** Shows the collection's current name and clears the log written for the old operations. */
    void refresh() {
        item.setText(collection.getLabel());
        text.setText("");
    }

    @Override
    public void dispose() {
        if (!item.isDisposed()) {
            item.dispose();
        }
        super.dispose();
    }
}
