/*
 * Sets the owner's focus area to the stages whenever a listened control gains focus. The DataInTab
 * constructor simply takes that tab's owner.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.FocusTarget;

class StagesFocusListener extends FocusAdapter
{
	final MapReduceTab owner;

	StagesFocusListener(DataInTab tab)
	{
		this(tab.owner);
	}

	StagesFocusListener(MapReduceTab owner)
	{
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent e)
	{
		owner.focusArea = FocusTarget.STAGES;
	}

}
