package t3.utils.export.dialog2;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.pylo.cache.PyloField;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * The incremental-execution dialog of one export unit: whether it is on, the field a rerun
 * continues by (the default field or another one), and where the next run starts: from the
 * first document, or after a value recorded by an earlier run (the current one or its history).
 */
class IncrementalExecutionDialog extends Dialog {

    private final Set names;
    private final String initialValue;
    private final String defaultValue;
    private final PyloField initialField;
    private final List<PyloField> recorded = new ArrayList<>();

    /** The default-field and other-field options; disabled while a recorded value is picked. */
    Button firstButton;
    Button secondButton;
    /** The recorded values a run can continue after. */
    FieldPicker picker;
    /** The recorded value the next run continues after, or null to start from the first document. */
    PyloField selectedField;
    /** The text of the field option last offered again. */
    String lastText;

    private Button enabledButton;
    private Combo nameCombo;
    private boolean enabled;
    private String value;

    IncrementalExecutionDialog(Shell shell, boolean enabled, Set names, String value, String defaultValue, PyloField field, Deque history) {
        super(shell);
        this.enabled = enabled;
        this.names = names;
        this.initialValue = value;
        this.defaultValue = defaultValue;
        this.initialField = field;
        if (field != null) {
            recorded.add(field);
        }
        if (history != null) {
            for (Object entry : history) {
                if (!recorded.contains(entry)) {
                    recorded.add((PyloField) entry);
                }
            }
        }
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Incremental Execution");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(LayoutFactory.swtDefaults().numColumns(2).create());

        enabledButton = new Button(area, SWT.CHECK);
        enabledButton.setText("Continue each run after the last exported document");
        enabledButton.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
        enabledButton.setSelection(enabled);

        Label fieldLabel = new Label(area, SWT.NONE);
        fieldLabel.setText("By field:");
        fieldLabel.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
        firstButton = new Button(area, SWT.RADIO);
        firstButton.setText("Default field (" + defaultValue + ")");
        firstButton.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
        secondButton = new Button(area, SWT.RADIO);
        secondButton.setText("Other field:");
        nameCombo = new Combo(area, SWT.DROP_DOWN);
        nameCombo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        if (names != null) {
            names.stream().map(String::valueOf).sorted().forEach(name -> nameCombo.add((String) name));
        }
        boolean useDefault = StringUtils.isBlank(initialValue) || initialValue.equals(defaultValue);
        firstButton.setSelection(useDefault);
        secondButton.setSelection(!useDefault);
        nameCombo.setText(useDefault ? "" : initialValue);

        Label startLabel = new Label(area, SWT.NONE);
        startLabel.setText("The next run starts:");
        startLabel.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
        Button startButton = new Button(area, SWT.RADIO);
        startButton.setText("From the first document");
        startButton.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
        Button continueButton = new Button(area, SWT.RADIO);
        continueButton.setText("After the recorded value:");
        picker = new FieldPicker(area, recorded);
        picker.combo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        continueButton.setEnabled(!recorded.isEmpty());

        startButton.addSelectionListener(new ResetSelectionListener(this));
        continueButton.addSelectionListener(new CollectionPickListener(this));
        picker.combo.addListener(SWT.Selection, e -> selectedField = (PyloField) picker.getSelectedItem());
        firstButton.addListener(SWT.Selection, e -> updateNameCombo());
        secondButton.addListener(SWT.Selection, e -> updateNameCombo());
        startButton.addListener(SWT.Selection, e -> updateNameCombo());
        continueButton.addListener(SWT.Selection, e -> updateNameCombo());

        // Opened with a recorded value, the next run continues after it; otherwise it starts over.
        if (initialField != null) {
            continueButton.setSelection(true);
            continueButton.notifyListeners(SWT.Selection, null);
        } else {
            startButton.setSelection(true);
            startButton.notifyListeners(SWT.Selection, null);
        }
        return area;
    }

    /** The other field's name can be typed only while that option is chosen and offered. */
    private void updateNameCombo() {
        nameCombo.setEnabled(secondButton.isEnabled() && secondButton.getSelection());
    }

    @Override
    protected void okPressed() {
        enabled = enabledButton.getSelection();
        if (selectedField != null) {
            // A recorded value belongs to the field it was recorded for.
            value = selectedField.getFieldName();
        } else if (secondButton.getSelection() && StringUtils.isNotBlank(nameCombo.getText())) {
            value = nameCombo.getText().trim();
        } else {
            value = defaultValue;
        }
        super.okPressed();
    }

    boolean isEnabled() {
        return enabled;
    }

    String getValue() {
        return value;
    }

    PyloField getSelectedField() {
        return selectedField;
    }

    /** A read-only combo of recorded values, newest first. */
    static final class FieldPicker {
        final Combo combo;
        private final List<PyloField> fields;

        FieldPicker(Composite parent, List<PyloField> fields) {
            this.fields = fields;
            combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
            fields.forEach(field -> combo.add(field.toDisplayString()));
            if (!fields.isEmpty()) {
                combo.select(0);
            }
        }

        void setEnabled(boolean enabled) {
            combo.setEnabled(enabled);
        }

        Object getSelectedItem() {
            int index = combo.getSelectionIndex();
            return index < 0 ? null : fields.get(index);
        }
    }
}
