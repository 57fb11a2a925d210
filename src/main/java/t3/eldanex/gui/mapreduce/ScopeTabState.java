package t3.eldanex.gui.mapreduce;

import java.util.Map;

import t3.utils.state.TabContext;
import t3.utils.state.AbstractQueryBuilder;

/**
 * Saved state for the global scope tab under type "ScopeTab"; createTab builds ScopeTab from it.
 */
public class ScopeTabState extends AbstractQueryBuilder
{
	public ScopeTabState()
	{
		super();
	}

	public ScopeTabState(Map<String, Object> bag)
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
		// Stored with each saved state; createTab below turns states of this type back into a
		// ScopeTab.
		return "ScopeTab";
	}

	@Override
	public ScopeTab createTab(TabContext attrs)
	{
		return new ScopeTab(this, attrs);
	}

}
