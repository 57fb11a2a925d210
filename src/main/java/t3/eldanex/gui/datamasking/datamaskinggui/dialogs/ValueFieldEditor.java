package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingEvent;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ShowFirstCharsInfo;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ShowLastCharsInfo;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SubstitutionType;
import app.task.DataMaskingUtils;
import t3.utils.swt.GridDataBuilder;

/**
 * Settings of "Show first characters" and "Show last characters": how many characters stay
 * visible; the rest are masked.
 */
class ValueFieldEditor extends SubstitutionEditorBase {

    Text textField;

    ValueFieldEditor(Composite parent, MaskingEventListener eventListener, SubstitutionType type) {
        // false: the result has no random part, so an example shows the exact outcome.
        super(parent, eventListener, false);
        // One class serves both methods; the type given here picks the info and the description.
        this.substitutionType = type;
        DataMaskingUtils.addLabeledControl(this, "Characters shown:", pane -> {
            textField = new Text(pane, SWT.BORDER);
            textField.setLayoutData(GridDataBuilder.create().grab(true, false).build());
            // Rejects any insertion that contains a non-digit, so signs and letters never get in.
            // Deletions pass because their text is empty.
            textField.addVerifyListener(e -> e.doit = e.text.chars().allMatch(Character::isDigit));
            textField.addFocusListener(new DefaultValueFocusListener(this));
            return textField;
        });
    }

    private int count() {
        try {
            // An empty field, or digits beyond the int range such as 9999999999, count as 0.
            return Integer.parseInt(textField.getText());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void applyToModel(MaskingRule model) {
        super.applyToModel(model);
        Object info = model.getSubstitutionInfos().getInfo(substitutionType);
        // Any info that is not a ShowFirstCharsInfo is cast to ShowLastCharsInfo.
        if (info instanceof ShowFirstCharsInfo) {
            ((ShowFirstCharsInfo) info).setShowFirstCharsValue(count());
        } else {
            ((ShowLastCharsInfo) info).setShowLastCharsValue(count());
        }
    }

    @Override
    protected void loadFromModel(MaskingRule model) {
        super.loadFromModel(model);
        Object info = model.getSubstitutionInfos().getInfo(substitutionType);
        // Uses the same split as applyToModel: any info that is not a ShowFirstCharsInfo is read
        // as ShowLastCharsInfo.
        textField.setText(Integer.toString(info instanceof ShowFirstCharsInfo
                ? ((ShowFirstCharsInfo) info).getShowFirstCharsValue()
                : ((ShowLastCharsInfo) info).getShowLastCharsValue()));
    }

    @Override
    protected void setupListeners() {
        textField.addModifyListener(e -> eventListener.handleEvent(MaskingEvent.METHOD_UPDATE, null));
        // The constructor's type picks the text; only SHOW_FIRST_CHARACTERS gets the first
        // wording.
        descriptionLabel.setText(substitutionType == SubstitutionType.SHOW_FIRST_CHARACTERS
                ? "This method keeps the first characters of each string and masks the rest."
                : "This method keeps the last characters of each string and masks the rest.");
    }
}
