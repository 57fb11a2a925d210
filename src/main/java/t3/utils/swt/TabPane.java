package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/** A flat CTabFolder for the panes inside tabs, optionally with a border, whose pages are controls. */
public class TabPane extends CTabFolder {

    public TabPane(Composite parent, boolean border) {
        super(parent, SWT.FLAT | (border ? SWT.BORDER : SWT.NONE));
        // Simple tabs are drawn as plain rectangles instead of curved shapes.
        setSimple(true);
    }

    /** Adds a tab with the title showing the control (a child of this pane); the first one is selected. */
    public CTabItem addPage(String title, Control content) {
        CTabItem item = new CTabItem(this, SWT.NONE);
        item.setText(title);
        item.setControl(content);
        // getSelectionIndex() is -1 only while no tab is selected, so just the first page added
        // gets selected and later additions leave the user's current tab in place.
        if (getSelectionIndex() < 0) {
            setSelection(item);
        }
        return item;
    }

    public CTabItem addTab(String title, Control content) {
        return addPage(title, content);
    }

    /** Adds a tab showing the control, with a close button when closeable. */
    public CTabItem addTab(String title, Control content, boolean closeable) {
        CTabItem item = addPage(title, content);
        item.setShowClose(closeable);
        return item;
    }

    /** Adds a tab with a tooltip showing the control. */
    public CTabItem addTab(String title, String tooltip, Control content) {
        CTabItem item = addPage(title, content);
        item.setToolTipText(tooltip);
        return item;
    }

    /** Adds a tab that the user cannot close. */
    public CTabItem addPermanentTab(String title, Control content) {
        return addTab(title, content, false);
    }

    /** Selects the tab that shows the control, if any. */
    public void show(Control content) {
        for (CTabItem item : getItems()) {
            // The match is by identity and the first tab showing the control wins; with no match
            // the selection stays as it is.
            if (item.getControl() == content) {
                setSelection(item);
                return;
            }
        }
    }
}
