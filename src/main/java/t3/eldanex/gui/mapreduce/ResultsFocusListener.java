/*
 * When the listened control gains focus, sets the owner's focus area to the results tab and has
 * the owner refresh its state.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.FocusTarget;

class ResultsFocusListener extends FocusAdapter
{
	final MapReduceTab owner;

	ResultsFocusListener(MapReduceTab owner)
	{
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent e)
	{
		owner.focusArea = FocusTarget.RESULTS_TAB;
		owner.refreshState();
	}

}
