package t3.eldanex.gui.schema.dialog;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

import app.utils.document.DocumentField;
import t3.utils.document.SchemaDocument;

/**
 * Chooses the source field a Reschema target field is filled from, among the scanned source's
 * fields.
 */
public class ChangeSourceDialog extends Dialog {
    private final String targetPath;
    private final SchemaDocument source;
    /**
     * Kept parallel to the list widget: item i of the list is fields.get(i).
     */
    private final java.util.List<DocumentField> fields = new ArrayList<>();
    private List fieldList;
    private DocumentField selectedField;

    public ChangeSourceDialog(Shell parent, String targetPath, SchemaDocument source) {
        super(parent);
        this.targetPath = targetPath;
        this.source = source;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Change source");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(1, false));
        new Label(area, SWT.NONE).setText("Source field of '" + targetPath + "':");
        fieldList = new List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 200;
        data.widthHint = 300;
        fieldList.setLayoutData(data);
        // Without a scanned source the list is empty, and OK then does nothing.
        if (source != null) {
            for (DocumentField field : source.listFields(true)) {
                fields.add(field);
                fieldList.add(field.getPath());
            }
        }
        return area;
    }

    @Override
    protected void okPressed() {
        int index = fieldList.getSelectionIndex();
        // With nothing selected, OK is ignored and the dialog stays open.
        if (index < 0) {
            return;
        }
        selectedField = fields.get(index);
        super.okPressed();
    }

    /**
     * Null unless the dialog was closed with OK after a field was picked.
     */
    public DocumentField getSelectedField() {
        return selectedField;
    }
}
