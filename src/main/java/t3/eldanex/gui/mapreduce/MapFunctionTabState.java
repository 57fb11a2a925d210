/*
 * Saved state with type "MapFunctionTab" and version 1, built empty or around an existing map.
 * createTab passes this state and the context attributes to a new FieldSpecList.
 */
package t3.eldanex.gui.mapreduce;

import java.util.Map;

import t3.utils.state.TabContext;
import t3.utils.state.AbstractQueryBuilder;

public class MapFunctionTabState extends AbstractQueryBuilder
{
	public MapFunctionTabState()
	{
		super();
	}

	public MapFunctionTabState(Map<String, Object> bag)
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
		return "MapFunctionTab";
	}

	@Override
	public FieldSpecList createTab(TabContext attrs)
	{
		return new FieldSpecList(this, attrs);
	}

}
