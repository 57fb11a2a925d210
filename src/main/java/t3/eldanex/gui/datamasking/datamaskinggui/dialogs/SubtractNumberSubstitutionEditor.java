/*
 * Editor for the substitution that subtracts a percentage from a number, either one fixed
 * percentage or a random one between a minimum and a maximum. A check box picks the mode, and a
 * stack layout below it shows either the interval pane or the single value pane. Three integer
 * getters read the fields and fall back to defaults on blank or unparsable text; applyToModel
 * writes the mode flag and all three values to the rule's SubtractNumericValueInfo, and
 * loadFromModel reads them back and replays the check box selection. After setupListeners, every
 * value change sends EXAMPLE_UPDATE.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingEvent;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SubtractNumericValueInfo;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SubstitutionType;
import app.task.DataMaskingUtils;
import app.utils.AppInfo;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

class SubtractNumberSubstitutionEditor extends SubstitutionEditorBase
{
	Text        percentageText;
	Text        randomMinText;
	Text        randomMaxText;
	Button      fixedPercentageButton;
	/**
	 * Mode flag copied into the model by applyToModel and returned by
	 * isUseSubtractFixedPercentage; it starts false.
	 */
	boolean     useSubtractFixedPercentage = false;

	/*
	===========================================================================
	CONSTRUCTORS
	===========================================================================
	*/

	public SubtractNumberSubstitutionEditor(Composite parent,
										MaskingEventListener eventHandler)
	{
		super(parent,eventHandler, true);
		this.substitutionType = SubstitutionType.SUBTRACT_PERCENTAGE_FROM_NUMBER;

		DataMaskingUtils.addLabeledControl(
			this,
			"Use fixed percentage:",
			(Composite pane) ->
			{
				this.fixedPercentageButton = new Button(pane, SWT.CHECK);
				fixedPercentageButton.setSelection(false);
				// The box starts from the configured default; the pane shown first is set
				// separately at the end of the constructor.
				fixedPercentageButton.setSelection(MaskingDefaults.DEFAULT_USE_SUBTRACT_FIXED_PERCENTAGE);
				return fixedPercentageButton;
			});

		// Spans two columns of this editor's grid so the stacked panes use the full width.
		final Composite percentSelectorStackPane = new Composite(this, SWT.NONE);
		final StackLayout percentSelectorStackLayout = new StackLayout();
		percentSelectorStackPane.setLayout(percentSelectorStackLayout);
		percentSelectorStackPane.setLayoutData(
			GridDataBuilder.create()
				.grab(true, false)
				.span(2,1)
				.build());

		// The interval row holds min, a " - " label and max in a three-column panel with no
		// margins; the composite returned by addLabeledControl becomes one child of the stack.
		final Composite intervalPane =
			DataMaskingUtils.addLabeledControl(
				percentSelectorStackPane,
				"Percentage interval:",
				pane->
				{
					final Composite panel = new Composite(pane, SWT.NONE);
					panel.setLayout(LayoutFactory.create()
										.margins(0, 0)
										.numColumns(3)
										.equalWidth(false)
										.build());

					panel.setLayoutData(GridDataBuilder.create()
											.grab(true, false)
											.build());
					this.randomMinText = new Text(panel, SWT.NONE);
					randomMinText.setLayoutData(GridDataBuilder.create()
												   .grab(true, false)
												   .build());
					// Only digits pass, with no dot, since percentages are parsed as int; an empty
					// text, as sent when deleting, passes because the loop never runs.
					randomMinText.addVerifyListener(verifyEvent -> {
						int               startPos;
						int               endPos;
						String            a;
						char              b;
						char[]            charBuffer;
						startPos = 0;
						endPos = verifyEvent.text.length();
						a = verifyEvent.text;
						charBuffer = new char[endPos];
						a.getChars(startPos, endPos, charBuffer, 0);
						for(char element : charBuffer)
						{
							b = element;
							if('0' > b || b > '9')
							{
								verifyEvent.doit = false;
								return;
							}
						}
					});
					randomMinText.setText(Integer.toString(MaskingDefaults.DEFAULT_SUBTRACT_RANDOM_PERCENTAGE_1));
					randomMinText.addFocusListener(new RandomMinFocusListener(this));

					new Label(panel, SWT.NONE).setText(" - ");

					this.randomMaxText = new Text(panel, SWT.NONE);
					randomMaxText.setLayoutData(GridDataBuilder.create()
											   .grab(true, false)
											   .build());
					// Same digit-only filter as the minimum field.
					randomMaxText.addVerifyListener(verifyEvent -> {
						int               startPos;
						int               endPos;
						String            a;
						char              b;
						char[]            charBuffer;
						startPos = 0;
						endPos = verifyEvent.text.length();
						a = verifyEvent.text;
						charBuffer = new char[endPos];
						a.getChars(startPos, endPos, charBuffer, 0);
						for(char element : charBuffer)
						{
							b = element;
							if('0' > b || b > '9')
							{
								verifyEvent.doit = false;
								return;
							}
						}
					});
					randomMaxText.setText(Integer.toString(MaskingDefaults.DEFAULT_SUBTRACT_RANDOM_PERCENTAGE_2));
					randomMaxText.addFocusListener(new RandomMaxFocusListener(this));

					return panel;
				});

		// The single-value row, the other child of the stack.
		final Composite valuePane =
			DataMaskingUtils.addLabeledControl(
				percentSelectorStackPane,
				"Percentage value:",
				pane->
				{
					percentageText = new Text(pane, SWT.BORDER);
					percentageText.setLayoutData(
						GridDataBuilder.create()
							.grab(true, false)
							.build());
					// Digit-only filter again, so "12.5" cannot be typed; a long run of digits
					// such as "99999999999" still passes and is only caught when parsed.
					percentageText.addVerifyListener(verifyEvent->
					{
						int startPos = 0;
						int endPos = verifyEvent.text.length();
						String a = verifyEvent.text;
						char[] charBuffer = new char[endPos];
						a.getChars(startPos,endPos,charBuffer,0);
						for(char b:charBuffer)
						{
							if ('0' > b || b > '9')
							{
								verifyEvent.doit = false;
								return;
							}
						}
					});
					percentageText.setText(Integer.toString(MaskingDefaults.DEFAULT_SUBTRACT_FIXED_PERCENTAGE));
					percentageText.addFocusListener(
						new FixedPercentageFocusListener(this));

					return percentageText;
				});

		// The toggle listener receives the stack layout, both panes and their parent on every
		// check box selection, including the one raised by hand in loadFromModel.
		fixedPercentageButton.addSelectionListener(
			new ToggleLayoutListener(
				this,
				percentSelectorStackLayout,
				valuePane,
				intervalPane,
				percentSelectorStackPane));

		// The interval pane is on top at first; a StackLayout shows nothing until topControl is
		// set.
		percentSelectorStackLayout.topControl = intervalPane;
	}

	/*
	===========================================================================
	PUBLIC METHODS
	===========================================================================
	*/
	public Integer getSubtractFixedPercentage()
	{
		// Blank text gives the default without touching the field; text that fails to parse, which
		// after the digit filter mostly means a value past the int range such as "3000000000", is
		// overwritten with the default and the default is returned.
		String valueString = percentageText.getText();
		if(StringUtils.isBlank(valueString))
		{
			return MaskingDefaults.DEFAULT_SUBTRACT_FIXED_PERCENTAGE;
		}
		else
		{
			try
			{
				return Integer.parseInt(valueString);
			}
			catch(NumberFormatException nfe)
			{
				percentageText.setText(Integer.toString(MaskingDefaults.DEFAULT_SUBTRACT_FIXED_PERCENTAGE));
				return MaskingDefaults.DEFAULT_SUBTRACT_FIXED_PERCENTAGE;
			}
		}
	}

	/**
	 * Same blank and overflow handling as the fixed percentage, applied to the interval's lower
	 * bound.
	 */
	public Integer getSubtractRandomPercentage1()
	{
		String valueString = randomMinText.getText();
		if(StringUtils.isBlank(valueString))
		{
			return MaskingDefaults.DEFAULT_SUBTRACT_RANDOM_PERCENTAGE_1;
		}
		else
		{
			try
			{
				return Integer.parseInt(valueString);
			}
			catch(NumberFormatException nfe)
			{
				randomMinText.setText(Integer.toString(MaskingDefaults.DEFAULT_SUBTRACT_RANDOM_PERCENTAGE_1));
				return MaskingDefaults.DEFAULT_SUBTRACT_RANDOM_PERCENTAGE_1;
			}
		}
	}

	/**
	 * Upper bound of the interval, read with the same fallback rules.
	 */
	public int getSubtractRandomPercentage2()
	{
		String valueString = randomMaxText.getText();
		if(StringUtils.isBlank(valueString))
		{
			return MaskingDefaults.DEFAULT_SUBTRACT_RANDOM_PERCENTAGE_2;
		}
		else
		{
			try
			{
				return Integer.parseInt(valueString);
			}
			catch(NumberFormatException nfe)
			{
				randomMaxText.setText(Integer.toString(MaskingDefaults.DEFAULT_SUBTRACT_RANDOM_PERCENTAGE_2));
				return MaskingDefaults.DEFAULT_SUBTRACT_RANDOM_PERCENTAGE_2;
			}
		}
	}

	public boolean isUseSubtractFixedPercentage()
	{return this.useSubtractFixedPercentage;}

	/*
	===========================================================================
	OVERRIDABLES
	===========================================================================
	*/
	@Override
	protected void applyToModel(MaskingRule model)
	{
		super.applyToModel(model);

		// The cast expects the rule to hold a SubtractNumericValueInfo under this substitution
		// type.
		SubtractNumericValueInfo info = (SubtractNumericValueInfo)model.getSubstitutionInfos().getInfo(SubstitutionType.SUBTRACT_PERCENTAGE_FROM_NUMBER);
		info.setUseSubtractFixedPercentage(
			this.useSubtractFixedPercentage);

		// Each getter may rewrite its field when the text does not parse, which fires that field's
		// modify listener and so an EXAMPLE_UPDATE while the model is being written.
		info.setSubtractRandomPercentage1(
			this.getSubtractRandomPercentage1());

		info.setSubtractRandomPercentage2(
			this.getSubtractRandomPercentage2());

		info.setSubtractFixedPercentage(
			this.getSubtractFixedPercentage());
	}

	@Override
	protected void loadFromModel(MaskingRule model)
	{
		super.loadFromModel(model);

		SubtractNumericValueInfo info = (SubtractNumericValueInfo)model.getSubstitutionInfos().getInfo(this.substitutionType);
		// These setText calls can fire the modify listeners, sending EXAMPLE_UPDATE events during
		// loading.
		this.percentageText.setText(Integer.toString(info.getSubtractFixedPercentage()));
		this.randomMinText.setText(Integer.toString(info.getSubtractRandomPercentage1()));
		this.randomMaxText.setText(Integer.toString(info.getSubtractRandomPercentage2()));

		this.fixedPercentageButton.setSelection(info.isUseSubtractFixedPercentage());
		// setSelection does not send a Selection event in SWT, so one is raised by hand; without
		// it the toggle and example listeners would not see the loaded mode and the shown pane
		// could disagree with the box.
		this.fixedPercentageButton.notifyListeners(SWT.Selection, null);
	}

	/**
	 * The example listener joins the check box after the toggle listener added in the constructor,
	 * and SWT calls listeners in the order they were added, so the pane switches before the
	 * example refreshes.
	 */
	@Override
	protected void setupListeners()
	{
		//button listener
		fixedPercentageButton.addSelectionListener(
			new ExampleUpdateListener(this));

		//refresh the example when a value changes
		randomMinText.addModifyListener(
			modifyEvent->
			{
				// These fields send EXAMPLE_UPDATE where the fixed-number editor sends
				// METHOD_UPDATE; MaskingEventHandler treats both alike and reruns the current
				// rule.
				eventListener.handleEvent(
					MaskingEvent.EXAMPLE_UPDATE,
					null);
			});
		randomMaxText.addModifyListener(
			modifyEvent->
			{
				eventListener.handleEvent(
					MaskingEvent.EXAMPLE_UPDATE,
					null);
			});
		percentageText.addModifyListener(
			modifyEvent->
			{
				eventListener.handleEvent(
					MaskingEvent.EXAMPLE_UPDATE,
					null);
			});

		this.descriptionLabel.setText(
			"This method subtracts from a field value a fixed percentage or a random one defined within a given range. In case values are not set explicitly, "+AppInfo.getAppName()+" will use default values.");
	}

}
