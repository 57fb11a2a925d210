package t3.utils.export.fieldtree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * The form of one field mapping: its name and value, an optional custom text, and two options
 * that are only enabled together. Every edit is written straight into the settings.
 */
public class MappingForm extends Composite {

    /** What the form edits. */
    public static class Settings {
        public String name;
        public String value;
        public String customText;
        public boolean optionsEnabled;
    }

    final Settings settings;
    final Text nameText;
    final Text valueText;
    final Button customTextCheckbox;
    final Text customTextField;
    final Button enableOptionsCheckbox;
    final Control firstOptionControl;
    final Control secondOptionControl;

    /**
     * The two option check boxes carry the given labels.
     */
    public MappingForm(Composite parent, Settings settings, String firstOption, String secondOption) {
        super(parent, SWT.NONE);
        // Assigned before any control is built, because addOption reads the options flag from it.
        this.settings = settings;
        // Two columns: a label or check box on the left, its text box on the right.
        setLayout(LayoutFactory.fillDefaults().numColumns(2).create());

        nameText = addText("Name:", settings.name);
        // The listener is added after the initial text is set, since setText fires a modify event
        // that would write "" back over a null name.
        nameText.addModifyListener(new NameTextListener(this));
        valueText = addText("Value:", settings.value);
        valueText.addModifyListener(new ValueTextListener(this));

        customTextCheckbox = new Button(this, SWT.CHECK);
        customTextCheckbox.setText("Custom text:");
        // A null custom text means none: the box starts unticked and the field empty and disabled.
        customTextCheckbox.setSelection(settings.customText != null);
        customTextField = new Text(this, SWT.BORDER);
        customTextField.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        customTextField.setText(settings.customText == null ? "" : settings.customText);
        customTextField.setEnabled(settings.customText != null);
        // Attached after the initial state is set, so building the form does not change the
        // settings.
        customTextCheckbox.addSelectionListener(new CustomTextSelectionListener(this));
        customTextField.addModifyListener(e -> {
            // Edits made while the field is disabled are not copied into the settings.
            if (customTextField.getEnabled()) {
                settings.customText = customTextField.getText();
            }
        });

        enableOptionsCheckbox = new Button(this, SWT.CHECK);
        enableOptionsCheckbox.setText("Options");
        enableOptionsCheckbox.setSelection(settings.optionsEnabled);
        enableOptionsCheckbox.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
        // Both options start enabled or disabled together, from the saved options flag.
        firstOptionControl = addOption(firstOption);
        secondOptionControl = addOption(secondOption);
        enableOptionsCheckbox.addSelectionListener(new ToggleOptionsSelectionListener(this));
    }

    /**
     * A null value shows as an empty box; the listener is attached by the caller afterwards.
     */
    private Text addText(String label, String value) {
        new Label(this, SWT.NONE).setText(label);
        Text text = new Text(this, SWT.BORDER);
        text.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        text.setText(value == null ? "" : value);
        return text;
    }

    /**
     * Each option spans both columns, so it sits on its own row under the Options check box.
     */
    private Button addOption(String text) {
        Button option = new Button(this, SWT.CHECK);
        option.setText(text);
        option.setEnabled(settings.optionsEnabled);
        option.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
        return option;
    }
}
