/*
 * Editor for the substitution that replaces a whole numeric value with one fixed number. The
 * constructor adds a labelled text field that accepts only digits and dots and starts at the
 * default number; getNumericSubstitutionValue parses it and falls back to the default.
 * applyToModel and loadFromModel copy that value to and from the rule's NumericSubstitutionInfo,
 * and once setupListeners has run each edit sends METHOD_UPDATE to the event listener.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingEvent;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.NumericSubstitutionInfo;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SubstitutionType;
import app.task.DataMaskingUtils;
import t3.utils.swt.GridDataBuilder;

class FixedNumberSubstitutionEditor extends SubstitutionEditorBase
{
	Text valueText;

	/*
	===========================================================================
	CONSTRUCTORS
	===========================================================================
	*/

	public FixedNumberSubstitutionEditor(Composite parent,
								   MaskingEventListener eventHandler)
	{
		super(parent,eventHandler,false);
		this.substitutionType = SubstitutionType.SUBSTITUTE_ENTIRE_NUMERIC_VALUE;

		DataMaskingUtils.addLabeledControl(
			this,
			"New fixed number:",
			(Composite pane)->
			{
				valueText = new Text(pane, SWT.BORDER);
				valueText.setLayoutData(GridDataBuilder.create()
										.grab(true, false)
										.build());
				// Rejects a whole insertion if any character is not a digit or '.', so a pasted
				// "12a" is refused entirely; deletions send empty text and pass. Several dots
				// still get through, e.g. "1.2.3", which the parser rejects later.
				valueText.addVerifyListener(verifyEvent->
				{
					int startPos = 0;
					int endPos = verifyEvent.text.length();
					String a = verifyEvent.text;
					char[] charBuffer = new char[endPos];
					a.getChars(startPos,endPos,charBuffer,0);

					for(char b:charBuffer)
					{
						if(((b < '0') || (b > '9')) && (b != '.'))
						{
							verifyEvent.doit = false;
							return;
						}
					}
				});

				valueText.addFocusListener(
					new FixedValueFocusListener(this));

				double defVal = MaskingDefaults.DEFAULT_NUMERIC_SUBSTITUTION_VALUE;
				// A whole default is shown without a fraction, so it reads like "5" rather than
				// "5.0".
				if(defVal == Math.floor(defVal))
				{
					valueText.setText(
						Integer.toString((int)defVal));
				}
				else
				{
					valueText.setText(
						Double.toString(defVal));
				}
				return valueText;
			});
	}




	/*
	===========================================================================
	PUBLIC METHODS
	===========================================================================
	*/

	public double getNumericSubstitutionValue()
	{
		String valueString = valueText.getText();
		if(StringUtils.isBlank(valueString))
		{
			return MaskingDefaults.DEFAULT_NUMERIC_SUBSTITUTION_VALUE;
		}
		else
		{
			try
			{
				return Double.parseDouble(valueString);
			}
			catch(Exception e)
			{
				// Text that passed the filter but is not a number, such as "1.2.3", is replaced by
				// the default; it is written with Double.toString, so a whole default reappears
				// with a trailing ".0".
				valueText.setText(Double.toString(MaskingDefaults.DEFAULT_NUMERIC_SUBSTITUTION_VALUE));
				return MaskingDefaults.DEFAULT_NUMERIC_SUBSTITUTION_VALUE;
			}
		}
	}

	/*
	===========================================================================
	OVERRIDABLES
	===========================================================================
	*/
	@Override
	protected void applyToModel(MaskingRule model)
	{
		super.applyToModel(model);

		// The cast relies on the rule holding a NumericSubstitutionInfo under this type; the value
		// stored is the parsed one, so this call may also reset the field's text.
		NumericSubstitutionInfo nsi = (NumericSubstitutionInfo)model.getSubstitutionInfos()
			.getInfo(SubstitutionType.SUBSTITUTE_ENTIRE_NUMERIC_VALUE);
		nsi.setNumericSubstitutionValue(
			this.getNumericSubstitutionValue());
	}

	@Override
	protected void loadFromModel(MaskingRule model)
	{
		super.loadFromModel(model);

		NumericSubstitutionInfo nsi =
			(NumericSubstitutionInfo)model.getSubstitutionInfos().getInfo(this.substitutionType);
		double d = nsi.getNumericSubstitutionValue();
		// Shown the same way as the default: 42.0 appears as "42" and 4.5 as "4.5"; a whole number
		// beyond the long range keeps the double text, so it is not clamped.
		if(d == Math.floor(d) && Math.abs(d) < Long.MAX_VALUE)
		{
			this.valueText.setText(
				Long.toString((long)d));
		}
		else
		{
			this.valueText.setText(
				Double.toString(d));
		}
	}

	@Override
	protected void setupListeners()
	{
		// Any text change, including setText from loadFromModel or the parse fallback, refreshes
		// the example through METHOD_UPDATE.
		valueText.addModifyListener(modifyEvent->
			eventListener.handleEvent(
			MaskingEvent.METHOD_UPDATE,
			null));

		this.descriptionLabel.setText(
			"This method masks all values of a field with a fixed number.");
		this.layout();
	}

}
