/*
 * Saves and rebuilds query profiler tabs: as an AbstractQueryBuilder of type "QueryProfilerTab"
 * with priority 1, its build turns a TabContext into a new QueryProfilerTab that keeps this
 * factory. The map constructor hands stored state to the superclass.
 */
package t3.eldanex.gui.profiler;

import java.util.Map;

import t3.eldanex.gui.filter.QueryFilterPanel;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

public class QueryProfilerTabFactory extends AbstractQueryBuilder {

	public QueryProfilerTabFactory() {
	}

	public QueryProfilerTabFactory(Map arg) {
		super(arg);
	}

	@Override
	public int getPriority() {
		return 1;
	}

	@Override
	public String getType() {
		return "QueryProfilerTab";
	}

	public QueryProfilerTab createTab(TabContext d) {
		return new QueryProfilerTab(this, d);
	}

	@Override
	public ActionCallback build(TabContext d) {
		return createTab(d);
	}

	/**
	 * Records the database chosen in the tab's filter panel, which the restored tab opens on.
	 */
	public void setFilterPanel(QueryFilterPanel panel) {
		// With a disposed panel or no database name, any earlier "database" value is kept.
		if (panel != null && !panel.isDisposed() && panel.getDatabaseName() != null) {
			put("database", panel.getDatabaseName());
		}
	}

}
