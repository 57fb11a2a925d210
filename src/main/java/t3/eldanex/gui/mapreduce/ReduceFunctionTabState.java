/*
 * Saved state of a ReduceFunctionTab, with type "ReduceFunctionTab" and version 1. It is built
 * empty or around an existing map, and createTab rebuilds the tab through its package-private
 * state constructor.
 */
package t3.eldanex.gui.mapreduce;

import java.util.Map;

import t3.utils.state.TabContext;
import t3.utils.state.AbstractQueryBuilder;

public class ReduceFunctionTabState extends AbstractQueryBuilder
{
	public ReduceFunctionTabState()
	{
		super();
	}

	public ReduceFunctionTabState(Map<String, Object> bag)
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
		return "ReduceFunctionTab";
	}

	@Override
	public ReduceFunctionTab createTab(TabContext attrs)
	{
		return new ReduceFunctionTab(this, attrs);
	}

}
