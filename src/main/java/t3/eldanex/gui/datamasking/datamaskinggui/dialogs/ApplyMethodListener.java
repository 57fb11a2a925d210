/*
 * Applies the substitution method named in the host's combo box to the rule selected in its rule
 * list, then redraws the method details, notifies the masking listener and refreshes that rule's
 * row.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingEvent;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SubstitutionType;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SubstitutionTypes;

/**
 * Applies the selected method.
 */
class ApplyMethodListener extends SelectionAdapter
{
	final MaskingDialogHost owner;

	ApplyMethodListener(MaskingDialogHost host)
	{
		super();
		owner = host;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		MaskingRule rule = owner.ruleList.getSelectedRule();

		if (rule == null)
		{
			return;
		}

		// If SubstitutionTypes cannot parse the combo text, the rule's type is set to null. The
		// type is set first so that the detail update and the event below see it.
		rule.setSubstitutionType(SubstitutionTypes.fromString(owner.methodCombo.getText())
				.orElse(null));
		owner.updateMethodDetails();

		owner.eventListener.handleEvent(MaskingEvent.METHOD_UPDATE, null);

		owner.ruleList.getViewer().refresh(rule);
	}
}
