/*
 * Watches the function name field: each edit flags the owning tab as unsaved and puts the
 * validator's reason into the field's tooltip, or clears the tooltip when the trimmed name is
 * accepted.
 */
package t3.eldanex.gui.functions;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

import t3.utils.widgets.NameValidator;

class FunctionNameListener implements ModifyListener
{
	NameValidator validator;
	final JsFunctionTab owner;
	
	FunctionNameListener(JsFunctionTab owner)
	{
		this.owner = owner;
		validator = new NameValidator();
	}
	
	@Override
	public void modifyText(ModifyEvent e)
	{
		owner.setNeedsSave(true);
		
		// isValid returns a reason string for a rejected name and null for an accepted one.
		String invalidReason = validator.isValid(owner.getFunctionName());
		
		if (invalidReason != null)
			owner.nameInput.setToolTipText(invalidReason);
		else
			owner.nameInput.setToolTipText("");
	}
}
