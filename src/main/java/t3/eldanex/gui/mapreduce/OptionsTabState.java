/*
 * Saved state with type "OptionsTab" and version 1, built empty or around an existing map.
 * createTab passes this state and the context attributes to a new TableViewType.
 */
package t3.eldanex.gui.mapreduce;

import java.util.Map;

import t3.utils.state.TabContext;
import t3.utils.state.AbstractQueryBuilder;

public class OptionsTabState extends AbstractQueryBuilder
{
	public OptionsTabState()
	{
		super();
	}

	public OptionsTabState(Map<String, Object> bag)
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
		return "OptionsTab";
	}

	@Override
	public TableViewType createTab(TabContext attrs)
	{
		return new TableViewType(this, attrs);
	}

}
