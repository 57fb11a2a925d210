package t3.utils.gui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.document.Document2;
import app.utils.document.DocumentField;

/**
 * Lets the user tick fields of a document in a list; OK is enabled while at least one field is
 * ticked.
 */
public class FieldPickerDialog extends BaseDialog {

    private final Document2 data;
    private CheckboxTableViewer fieldViewer;
    private final List<DocumentField> selectedFields = new ArrayList<>();

    /**
     * @param data the document whose top-level fields are offered
     */
    public FieldPickerDialog(Shell parent, Document2 data) {
        super(parent, true);
        this.data = data;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        createIntro(area);
        fieldViewer = CheckboxTableViewer.newCheckList(area, SWT.BORDER | SWT.V_SCROLL);
        fieldViewer.setContentProvider(ArrayContentProvider.getInstance());
        fieldViewer.setLabelProvider(new DocumentLabelProvider(this));
        fieldViewer.setInput(data == null ? List.of() : data.listFields(false));
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        layoutData.widthHint = convertWidthInCharsToPixels(50);
        layoutData.heightHint = convertHeightInCharsToPixels(12);
        fieldViewer.getTable().setLayoutData(layoutData);
        // Ticking a box is a selection event of the table too.
        fieldViewer.getTable().addSelectionListener(new ActionSelectionListener(this));
        return area;
    }

    /** Adds what stands above the list; nothing here. */
    protected void createIntro(Composite area) {
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        handleSelection();
    }

    /** Enables OK while a field is ticked. */
    void handleSelection() {
        Button ok = getButton(IDialogConstants.OK_ID);
        if (ok != null && !ok.isDisposed()) {
            ok.setEnabled(fieldViewer.getCheckedElements().length > 0);
        }
    }

    @Override
    protected void okPressed() {
        selectedFields.clear();
        for (Object field : fieldViewer.getCheckedElements()) {
            selectedFields.add((DocumentField) field);
        }
        super.okPressed();
    }

    /** The fields ticked when the dialog was closed with OK, in the document's order. */
    public List<DocumentField> getSelectedFields() {
        return selectedFields;
    }
}
