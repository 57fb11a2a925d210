package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Marks the map-reduce job as changed when the sharded output check box of the options tab is toggled.
 */
class ShardedToggleListener extends SelectionAdapter
{
	final TableViewType tab;

	ShardedToggleListener(TableViewType tab)
	{
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		tab.owner.setModified(true);
	}
}
