package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

/** A flat, bordered CTabFolder for the panes inside tabs; optionally with closeable tabs. */
public class TabPane extends CTabFolder {

    public TabPane(Composite parent, boolean closeable) {
        super(parent, SWT.BORDER | SWT.FLAT | (closeable ? SWT.CLOSE : SWT.NONE));
        setSimple(true);
    }
}
