package t3.eldanex.gui.server;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

/**
 * Tab factory for the server status tab; stored specs carry type "ServerStatusTab" at version 1.
 */
public class ServerStatusTabFactory extends AbstractQueryBuilder {

	/**
	Default constructor
	*/

	public ServerStatusTabFactory() {
		super();
	}

	/**
	Creates the tab specification from stored data.
	
	@param data a data object
	*/

	public ServerStatusTabFactory(final Map data) {
		super(data);
	}

	@Override
	public int getVersion() { return 1; }

	/**
	 * Changing this string would stop previously stored specs of this type from being recognised.
	 */
	@Override
	public String getType() { return "ServerStatusTab"; }

	public ServerStatusTab createView(final TabContext tc) {
		return new ServerStatusTab(this, tc);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public ActionCallback createTab(TabContext tc) {
		return createView(tc);
	}

}

// EOF //
