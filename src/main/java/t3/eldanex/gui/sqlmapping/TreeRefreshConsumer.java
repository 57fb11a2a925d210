package t3.eldanex.gui.sqlmapping;

import java.util.function.Consumer;

import app.veltavio.SqlFormat;

/**
 * hook to capture selection changes of export format and call refresh panel
 */
class TreeRefreshConsumer implements Consumer<Object>
{
	final MappingsEditor panel;

	//----------------------------------------------------------
	TreeRefreshConsumer(MappingsEditor panel)
	//----------------------------------------------------------
	{
		this.panel=panel;
	}

	//----------------------------------------------------------
	public void refreshTree(SqlFormat format)
	//----------------------------------------------------------
	{
		// The registry is looked up by the given format and must exist for every
		// selectable format.
		var rm=panel.registries.get(format);
		// The input is replaced and refreshed before refreshState, so panel state follows the new
		// contents.
		panel.viewer.setInput(rm.getAllObjects());
		panel.viewer.refresh();
		panel.refreshState();
	}

	//----------------------------------------------------------
	@Override
	public void accept(Object v)
	//----------------------------------------------------------
	{
		// The value must be an SqlFormat; anything else fails the cast.
		refreshTree((SqlFormat)v);
	}
}
