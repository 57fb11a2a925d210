/*
 * Describes a saved database-statistics tab by type name and version. createTab rebuilds the tab
 * by creating a DatabaseStatsTab from this specification and the tab context.
 */
package t3.eldanex.gui.server;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

public class DatabaseStatsTabFactory extends AbstractQueryBuilder {

	/**
	Default constructor
	*/

	public DatabaseStatsTabFactory() {
		super();
	}

	/**
	Creates the tab specification from stored data.
	
	@param data a data object
	*/

	public DatabaseStatsTabFactory(final Map data) {
		// Rebuilds a specification from previously saved data for createView to use.
		super(data);
	}

	@Override
	public int getVersion() { return 1; }

	@Override
	public String getType() { return "DatabaseStatsTab"; }

	public DatabaseStatsTab createView(final TabContext tc) {
		return new DatabaseStatsTab(this, tc);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public ActionCallback createTab(TabContext tc) {
		return createView(tc);
	}

}

// EOF //
