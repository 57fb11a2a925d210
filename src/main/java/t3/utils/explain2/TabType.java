/*
 * Tab kinds with display names; ProfilerPlanTab builds a message header for QUERY_PROFILER and a
 * toolbar for the rest.
 */
package t3.utils.explain2;

public enum TabType
{
	COLLECTION_TAB_BASE("Collection tab base"),
	RESULT_VIEW("Result view"),
	SQL_TAB("SQL tab"),
	AGGREGATION_TAB("Aggregate tab"),
	QUERY_PROFILER("Query profiler tab"),
	;

	private final String tabName;

	TabType(String tabName)
	{

		this.tabName = tabName;
	}

	public String getTabName()
	{
		return tabName;
	}

}
