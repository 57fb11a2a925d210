/*
 * Edits a rule's whole-value boolean substitution with a pair of true/false radio buttons backed
 * by the value field. readValue loads the rule's stored boolean into value and into the buttons,
 * and writeValue stores value back into the rule's BooleanSubstitutionInfo. initListeners wires
 * the buttons to the update and method-update listeners and sets the description text.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.BooleanSubstitutionInfo;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SubstitutionType;
import app.task.DataMaskingUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * Editor for boolean substitutions.
 */
class BooleanSubstitutionEditor extends SubstitutionEditor 
{
    Button trueButton;
    Button falseButton;
    /**
     * Starts at the masking default; writeValue stores this field, not the button states.
     */
    boolean value=MaskingDefaults.DEFAULT_BOOLEAN_VALUE;
    
    /**
     * Creates a new substitution editor.
     * 
     * @param Parent 
     *      Parent composite.
     * @param eventListener 
     *      Event listener.
     */
    public BooleanSubstitutionEditor(Composite Parent,MaskingEventListener eventListener)
    {
        super(Parent,eventListener);
        substitutionType=SubstitutionType.SUBSTITUTE_ENTIRE_BOOLEAN_VALUE;
        // The buttons are assigned inside this lambda, so the default selection below relies on
        // addLabeledControl having already run it.
        DataMaskingUtils.addLabeledControl(this, "New boolean value:",(Function<Composite, Control>) c->
        {
            Composite valueComp=new Composite(c,SWT.NONE); 
            // Two equal-width columns place the radio buttons side by side.
            valueComp.setLayout(LayoutFactory.swtDefaults().equalWidth(true)
                    .numColumns( 2).create());
            valueComp.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
            trueButton=new Button(valueComp,SWT.RADIO);
            trueButton.setText("true");
            trueButton.addSelectionListener(new TrueSelectionListener(this));
            falseButton=new Button(valueComp,SWT.RADIO);
            falseButton.setText("false");
            falseButton.addSelectionListener(new FalseSelectionListener(this));
            return valueComp;
        });
        if (MaskingDefaults.DEFAULT_BOOLEAN_VALUE)
            trueButton.setSelection(true);
        else
            falseButton.setSelection(true);    
    }
    
    @Override
    protected void writeValue(MaskingRule column) 
    {
        super.writeValue(column);
        // The rule must hold a BooleanSubstitutionInfo under the boolean type, or this cast fails.
        BooleanSubstitutionInfo info=(BooleanSubstitutionInfo)column.getSubstitutionSettings().get(SubstitutionType.SUBSTITUTE_ENTIRE_BOOLEAN_VALUE);
        info.setBooleanSubstitutionVal(value);
    }
    
    @Override
    protected void readValue(MaskingRule column) 
    {
        super.readValue(column);
        // The constructor set substitutionType to the boolean type, so this reads the same entry
        // that writeValue writes.
        BooleanSubstitutionInfo info=(BooleanSubstitutionInfo)column.getSubstitutionSettings().get(substitutionType);
        value=info.getBooleanSubstitutionVal();
        // Both buttons are set explicitly because selecting a radio button in code does not clear
        // its sibling.
        if (value) {
            trueButton.setSelection(true);
            falseButton.setSelection(false);
        } else {
            falseButton.setSelection(true);
            trueButton.setSelection(false);
        }
    }
    
    @Override
    protected void initListeners() 
    {
        trueButton.addSelectionListener(new TrueButtonUpdateListener(this));
        falseButton.addSelectionListener(new MethodUpdateListener(this));
        descriptionLabel.setText("This method substitutes the field values with the specified boolean.");
        layout();
    }
}
