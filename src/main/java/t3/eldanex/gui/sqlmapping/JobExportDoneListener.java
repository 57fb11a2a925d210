package t3.eldanex.gui.sqlmapping;

import app.utils.sqlexport.ActionCallback;
import app.utils.sqlexport.ExportUnit;
import t3.utils.transfer.jobs.RunningJobRegistry;
import t3.utils.swt.UiThread;

/**
 * Like UnitExportDoneListener, but unregisters the owner's job rather than the unit's. On either
 * outcome it cancels pending tasks and notifies the unit's editor.
 */
class JobExportDoneListener implements ActionCallback
{
	final MigrationTabView owner;

	//----------------------------------------------------------
	JobExportDoneListener(MigrationTabView owner)
	//----------------------------------------------------------
	{
		this.owner=owner;
	}

	@Override
	public void onSuccess(ExportUnit unit, String result)
	{
		RunningJobRegistry.getInstance().unregister(owner.job.getId());

		// Posted to the UI thread. Units without an editor, and editors already disposed, are
		// skipped.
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

	//----------------------------------------------------------
	@Override
	public void onFailure(ExportUnit unit, Throwable error)
	//----------------------------------------------------------
	{
		RunningJobRegistry.getInstance().unregister(owner.job.getId());

		// The failure path cancels by the owner's job id before notifying the editor.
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
