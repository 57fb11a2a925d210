package t3.eldanex.gui.mapreduce;

import java.util.Map;

import t3.utils.state.ViewAttributes;
import t3.utils.state.ViewState;

/**
 * Saved state for the map function tab under type "MapFunctionTab"; createTab builds FieldSpecList
 * from it.
 */
public class MapFunctionTabState extends ViewState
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
	public FieldSpecList createTab(ViewAttributes attrs)
	{
		return new FieldSpecList(this, attrs);
	}

}
