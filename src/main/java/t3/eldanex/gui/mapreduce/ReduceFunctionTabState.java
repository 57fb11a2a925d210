package t3.eldanex.gui.mapreduce;

import java.util.Map;

import t3.utils.state.ViewAttributes;
import t3.utils.state.ViewState;

/**
 * Saved state for the reduce() tab; the type string "ReduceFunctionTab" ties it to
 * ReduceFunctionTab, which createTab builds.
 */
public class ReduceFunctionTabState extends ViewState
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
	public ReduceFunctionTab createTab(ViewAttributes attrs)
	{
		return new ReduceFunctionTab(this, attrs);
	}

}
