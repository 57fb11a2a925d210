/*
 * Describes a saved all-collection-statistics tab by type name and version, and rebuilds that
 * tab's view from it. createTab creates a new AllCollectionStatsView from this specification and
 * the tab context.
 */
package t3.eldanex.gui.server;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

public class AllCollectionStatsTabFactory extends AbstractQueryBuilder {

	/**
	Default constructor
	*/

	public AllCollectionStatsTabFactory() {
		super();
	}

	/**
	Creates the tab specification from stored data.
	
	@param data a data object
	*/

	public AllCollectionStatsTabFactory(final Map data) {
		// The restoring view constructor reads the "database" value from this data.
		super(data);
	}

	@Override
	public int getVersion() { return 1; }

	@Override
	public String getType() { return "AllCollectionStatsTab"; }

	public AllCollectionStatsView createView(final TabContext tc) {
		return new AllCollectionStatsView(this, tc);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public ActionCallback createTab(TabContext tc) {
		return createView(tc);
	}

}

// EOF //
