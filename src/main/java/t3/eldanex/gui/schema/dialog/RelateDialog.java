package t3.eldanex.gui.schema.dialog;

import java.util.ArrayList;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.schema.CollectionInfo;

/**
 * Chooses the target collection that the selected one is related with (each gets a foreign key
 * to the other).
 */
public class RelateDialog extends Dialog {
    private final java.util.List<CollectionInfo> collections;
    private List list;
    private CollectionInfo selectedCollection;

    public RelateDialog(Shell parent, Set collections) {
        super(parent);
        // Copied into a list so that list index i maps to a collection; the order is the set's
        // iteration order.
        this.collections = new ArrayList<>(collections);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Relate collections");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(1, false));
        new Label(area, SWT.NONE).setText("Relate with:");
        list = new List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 150;
        data.widthHint = 300;
        list.setLayoutData(data);
        collections.forEach(c -> list.add(c.getLabel()));
        // The first collection is preselected so OK works at once. An empty set leaves nothing
        // selected.
        if (!collections.isEmpty()) {
            list.select(0);
        }
        return area;
    }

    @Override
    protected void okPressed() {
        // With nothing selected, OK is ignored and the dialog stays open.
        if (list.getSelectionIndex() < 0) {
            return;
        }
        selectedCollection = collections.get(list.getSelectionIndex());
        super.okPressed();
    }

    public CollectionInfo getSelectedCollection() {
        return selectedCollection;
    }
}
