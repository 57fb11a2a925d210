package t3.eldanex.gui.schema.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.document.SchemaDocument;

/**
 * Adds a field to a Reschema target: its name (not one its siblings have), its type and,
 * optionally, the source field it is filled from.
 */
public class AddFieldDialog extends Dialog {
    /**
     * Combo index i stands for TYPES[i], so the order here is the order of the type combo.
     */
    static final FieldType[] TYPES = {FieldType.STRING, FieldType.NUMBER, FieldType.NUMBER_INT, FieldType.NUMBER_LONG,
        FieldType.NUMBER_DECIMAL, FieldType.BOOLEAN, FieldType.DATE, FieldType.OBJECT_ID, FieldType.OBJECT,
        FieldType.ARRAY, FieldType.NULL};

    private final SchemaDocument source;
    private final List<String> existingNames;
    private final List<DocumentField> sourceFields = new ArrayList<>();
    private Text nameText;
    private Combo typeCombo;
    private Combo sourceCombo;
    private Label errorLabel;
    private String fieldName;
    private FieldType fieldType;
    private DocumentField sourceField;

    public AddFieldDialog(Shell parent, SchemaDocument source, List existingNames) {
        super(parent);
        this.source = source;
        this.existingNames = existingNames;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Add new field");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        new Label(area, SWT.NONE).setText("Field name:");
        nameText = new Text(area, SWT.BORDER);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(area, SWT.NONE).setText("Type:");
        typeCombo = new Combo(area, SWT.READ_ONLY);
        for (FieldType type : TYPES) {
            typeCombo.add(type.getDescription());
        }
        // The first type, String, is preselected.
        typeCombo.select(0);
        new Label(area, SWT.NONE).setText("Source field:");
        sourceCombo = new Combo(area, SWT.READ_ONLY);
        // Entry 0 is "none", so source field i sits at combo index i + 1, as okPressed expects.
        sourceCombo.add("(none: a new empty field)");
        // Without a scanned source, only "none" can be chosen.
        if (source != null) {
            for (DocumentField field : source.listFields(true)) {
                sourceFields.add(field);
                sourceCombo.add(field.getPath());
            }
        }
        sourceCombo.select(0);
        errorLabel = new Label(area, SWT.NONE);
        errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        // The name is checked again on each edit.
        nameText.addModifyListener(e -> validate());
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // Checked again here because the OK button only exists once the buttons are made. That is
        // why validate allows for a missing button, and why OK starts disabled for an empty name.
        validate();
    }

    private void validate() {
        String name = nameText.getText().trim();
        // The name is trimmed before both checks. The clash check is an exact, case-sensitive
        // match against the given names.
        String error = name.isEmpty() ? "Enter a field name." : existingNames.contains(name) ? "A field named '" + name + "' already exists." : null;
        errorLabel.setText(error == null ? "" : error);
        if (getButton(IDialogConstants.OK_ID) != null) {
            getButton(IDialogConstants.OK_ID).setEnabled(error == null);
        }
    }

    @Override
    protected void okPressed() {
        fieldName = nameText.getText().trim();
        fieldType = TYPES[typeCombo.getSelectionIndex()];
        // Index 0, "none", gives null; any other index maps back one place into sourceFields.
        sourceField = sourceCombo.getSelectionIndex() > 0 ? sourceFields.get(sourceCombo.getSelectionIndex() - 1) : null;
        super.okPressed();
    }

    public String getFieldName() {
        return fieldName;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    /** The source field chosen, or null for a new empty field. */
    public DocumentField getSourceField() {
        return sourceField;
    }
}
