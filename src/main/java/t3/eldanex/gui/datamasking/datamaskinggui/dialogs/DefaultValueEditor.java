package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingEvent;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SubstitutionStringInfo;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SubstitutionType;
import app.task.DataMaskingUtils;
import t3.utils.swt.GridDataBuilder;

/**
 * Settings of "Substitute entire string value": the text that replaces each value; left blank it
 * is filled with the default again.
 */
class DefaultValueEditor extends SubstitutionEditorBase {

    Text valueText;

    DefaultValueEditor(Composite parent, MaskingEventListener eventListener) {
        // false: the replacement text is fixed, so an example shows the exact result.
        super(parent, eventListener, false);
        this.substitutionType = SubstitutionType.SUBSTITUTE_ENTIRE_STRING_VALUE;
        DataMaskingUtils.addLabeledControl(this, "New string value:", pane -> {
            valueText = new Text(pane, SWT.BORDER);
            valueText.setLayoutData(GridDataBuilder.create().grab(true, false).build());
            valueText.setText(MaskingDefaults.DEFAULT_SUBSTITUTION_TEXT);
            // Puts the default back when the field is left blank, so a blank replacement is not
            // kept.
            valueText.addFocusListener(new BlankTextResetListener(this));
            return valueText;
        });
    }

    @Override
    protected void applyToModel(MaskingRule model) {
        // Writes the method first; the cast requires this type's info to be a
        // SubstitutionStringInfo.
        super.applyToModel(model);
        ((SubstitutionStringInfo) model.getSubstitutionInfos().getInfo(substitutionType))
                .setSubstitutionStringValue(valueText.getText());
    }

    @Override
    protected void loadFromModel(MaskingRule model) {
        super.loadFromModel(model);
        valueText.setText(((SubstitutionStringInfo) model.getSubstitutionInfos().getInfo(substitutionType))
                .getSubstitutionStringValue());
    }

    @Override
    protected void setupListeners() {
        // Every edit announces a method update with no source, so the preview follows the typed
        // text.
        valueText.addModifyListener(e -> eventListener.handleEvent(MaskingEvent.METHOD_UPDATE, null));
        // Set here because setupListeners runs once, after the constructor has built the controls.
        descriptionLabel.setText("This method replaces each string value with the given text.");
    }
}
