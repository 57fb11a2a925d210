package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.FocusTarget;

/**
 * Records that keyboard focus is in the stages area whenever one of the input-data fields gains
 * focus.
 */
class StagesFocusListener extends FocusAdapter
{
	final DataInTab tab;

	StagesFocusListener(DataInTab tab)
	{
		this.tab = tab;
	}

	@Override
	public void focusGained(FocusEvent e)
	{
		tab.owner.focusArea = FocusTarget.STAGES;
	}

}
