package t3.eldanex.gui.schema.dialog;

import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.document.FieldType;
import t3.eldanex.gui.fieldtree.FieldNode;

/**
 * Chooses the type a Reschema target field is converted to ("No change" keeps the source's) and
 * the value written where a source value can't be converted (empty for none). The types the scan
 * found in the source field are shown.
 */
public class ChangeTypeDialog extends Dialog {
    /**
     * UNKNOWN at index 0 is shown as "No change", and it is what getSelectedType returns for that
     * choice.
     */
    static final FieldType[] TYPES = {FieldType.UNKNOWN, FieldType.STRING, FieldType.NUMBER, FieldType.NUMBER_INT,
        FieldType.NUMBER_LONG, FieldType.NUMBER_DECIMAL, FieldType.BOOLEAN, FieldType.DATE, FieldType.OBJECT_ID,
        FieldType.OBJECT, FieldType.ARRAY, FieldType.NULL};

    private final FieldNode field;
    private final String sourcePath;
    private final Map<FieldType, Double> sourceTypes;
    private Combo typeCombo;
    private Text valueText;
    private FieldType selectedType;
    private Object selectedValue;

    public ChangeTypeDialog(Shell parent, FieldNode field, String sourcePath, Map sourceTypes) {
        super(parent);
        this.field = field;
        this.sourcePath = sourcePath;
        this.sourceTypes = sourceTypes;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Change type");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        StringBuilder found = new StringBuilder();
        // Only the type names are listed, in the map's order; weights are ignored. The map must
        // not be null, though it may be empty.
        sourceTypes.forEach((type, weight) -> found.append(found.length() == 0 ? "" : ", ").append(type.getDescription()));
        Label info = new Label(area, SWT.WRAP);
        info.setText("Field '" + field.getName() + "' (source '" + sourcePath + "': " + (found.length() == 0 ? "no types found" : found) + ")");
        info.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        new Label(area, SWT.NONE).setText("New type:");
        typeCombo = new Combo(area, SWT.READ_ONLY);
        for (int i = 0; i < TYPES.length; i++) {
            typeCombo.add(TYPES[i] == FieldType.UNKNOWN ? "No change" : TYPES[i].getDescription());
            // The field's current target type is preselected. If it isn't in TYPES, the check
            // below falls back to "No change".
            if (TYPES[i] == field.getTargetType()) {
                typeCombo.select(i);
            }
        }
        if (typeCombo.getSelectionIndex() < 0) {
            typeCombo.select(0);
        }
        new Label(area, SWT.NONE).setText("Value where conversion fails:");
        valueText = new Text(area, SWT.BORDER);
        valueText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // An existing fallback is shown in its string form.
        if (field.getFallbackValue() != null) {
            valueText.setText(String.valueOf(field.getFallbackValue()));
        }
        return area;
    }

    @Override
    protected void okPressed() {
        selectedType = TYPES[typeCombo.getSelectionIndex()];
        // Empty text gives null, meaning no fallback. Any other text is kept as a String,
        // untrimmed and not converted to the chosen type.
        selectedValue = valueText.getText().isEmpty() ? null : valueText.getText();
        super.okPressed();
    }

    public FieldType getSelectedType() {
        return selectedType;
    }

    public Object getSelectedValue() {
        return selectedValue;
    }
}
