package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Group;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.options.OptionSelector;
import t3.utils.swt.GridDataBuilder;

/**
 * The unit's output settings in the masking editor: the Format, Mode and Value buttons choose
 * which setting the combo beside them edits (the format of the masked values, how they go into
 * the target, the character hidden characters are written as).
 */
class OutputSettingsGroup extends Group {

    final OptionSelector optionSelector;
    final Combo combo;
    final DataMaskUnit unit;

    OutputSettingsGroup(MaskingEditorPanel host, DataMaskUnit unit) {
        super(host, SWT.NONE);
        this.unit = unit;
        this.optionSelector = host.optionSelector;
        setText("Masked output");
        setLayout(new GridLayout(4, false));
        Button format = addButton("Format", new FormatSelectionListener(this));
        addButton("Mode", new ModeSelectionListener(this));
        addButton("Value", new OptionSelectionListener(host));
        combo = new Combo(this, SWT.READ_ONLY);
        combo.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        optionSelector.attach(combo, unit);
        format.setSelection(true);
        format.notifyListeners(SWT.Selection, null);
    }

    private Button addButton(String text, SelectionAdapter listener) {
        Button button = new Button(this, SWT.RADIO);
        button.setText(text);
        button.addSelectionListener(listener);
        return button;
    }

    @Override
    protected void checkSubclass() {
        // a Group holding the option controls
    }
}
