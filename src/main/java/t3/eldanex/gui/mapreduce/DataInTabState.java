/*
 * Saved state of a DataInTab, with type "DataInTab" and version 1. It is built empty or around an
 * existing map, and createTab rebuilds the tab through DataInTab's package-private state
 * constructor.
 */
package t3.eldanex.gui.mapreduce;

import java.util.Map;

import t3.utils.state.TabContext;
import t3.utils.state.AbstractQueryBuilder;

public class DataInTabState extends AbstractQueryBuilder
{
	public DataInTabState()
	{
		super();
	}

	public DataInTabState(Map<String, Object> bag)
	{
		super(bag);
	}

	@Override
	public int getVersion()
	{
		return 1;
	}
	
	@Override
	public String getType()
	{
		return "DataInTab";
	}

	@Override
	public DataInTab createTab(TabContext attrs)
	{
		return new DataInTab(this, attrs);
	}

}
