/*
 * Saved state with type "FinalizeTab" and version 1, built empty or around an existing map.
 * createTab passes this state and the context attributes to a new DocumentException.
 */
package t3.eldanex.gui.mapreduce;

import java.util.Map;

import t3.utils.state.TabContext;
import t3.utils.state.AbstractQueryBuilder;

public class FinalizeTabState extends AbstractQueryBuilder
{
	public FinalizeTabState()
	{
		super();
	}

	public FinalizeTabState(Map<String, Object> bag)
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
		return "FinalizeTab";
	}

	@Override
	public DocumentException createTab(TabContext attrs)
	{
		return new DocumentException(this, attrs);
	}

}
