/*
 * Describes a stored-functions view as saved state of type "StoredJSManager", version 1, and
 * rebuilds it on restore by constructing a FunctionsView from itself and the tab context; the map
 * constructor hands stored entries to the base class.
 */
package t3.eldanex.gui.functions;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

public class JsFunctionTabFactory extends AbstractQueryBuilder
{
	public JsFunctionTabFactory()
	{
		super();
	}
	
	public JsFunctionTabFactory(Map m)
	{
		super(m);
	}

	@Override
	public int getVersion()
	{
		return 1;
	}

	@Override
	public String getType()
	{
		return "StoredJSManager";
	}
	
	public FunctionsView createTab(TabContext context)
	{
		return new FunctionsView(this, context);
	}

	@Override
	public ActionCallback restore(TabContext context)
	{
		return createTab(context);
	}
}
