/*
 * Export callback that, on success or failure alike, unregisters the running job found through the
 * unit's context id and then tells the unit's editor, on the UI thread, that the export is done.
 * Units without an editor, or whose editor is already disposed, are skipped.
 */
package t3.eldanex.gui.sqlmapping;

import app.utils.sqlexport.ActionCallback;
import app.utils.sqlexport.ExportUnit;
import t3.utils.transfer.jobs.RunningJobRegistry;
import t3.utils.swt.UiThread;

class UnitExportDoneListener implements ActionCallback
{
	final MigrationTabView owner;

	//----------------------------------------------------------
	UnitExportDoneListener(MigrationTabView owner)
	//----------------------------------------------------------
	{
		this.owner=owner;
	}

	//----------------------------------------------------------
	@Override
	public void onSuccess(ExportUnit unit, String result)
	//----------------------------------------------------------
	{
		// Unregistering happens on the calling thread, before the UI work is queued.
		RunningJobRegistry.getInstance().unregister(unit.getContext().getId());

		UiThread.runOnUi(()->{
			// The editors lookup is done inside the UI runnable, so it reflects the map when the
			// runnable runs, not when the export finished.
			if (owner.editors.containsKey(unit))
			{
				var tracker=owner.editors.get(unit);
				// A disposed editor is not notified.
				if (tracker.isDisposed())
				{
					return;
				}
				tracker.onExportDone();
			}
		});
	}

	//----------------------------------------------------------
	@Override
	public void onFailure(ExportUnit unit, Throwable error)
	//----------------------------------------------------------
	{
		// The failure path behaves exactly like success; the error is not used here.
		RunningJobRegistry.getInstance().unregister(unit.getContext().getId());

		UiThread.runOnUi(()->{
			if (owner.editors.containsKey(unit))
			{
				var tracker=owner.editors.get(unit);
				if (tracker.isDisposed())
				{
					return;
				}
				tracker.onExportDone();
			}
		});
	}
}
