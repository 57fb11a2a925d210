/*
 * Removes a finished unit's parent job from RunningJobRegistry by the job's id, after success and
 * after failure alike.
 */
package app.utils.sqlexport;

import t3.utils.transfer.jobs.RunningJobRegistry;

class UnitCompletionListener implements ActionCallback {

	final MigrationExporter owner;

	UnitCompletionListener(MigrationExporter owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(ExportUnit e, String message) {
		RunningJobRegistry.getInstance()
				.unregister(e.getContext().getId());
	}

	@Override
	public void onFailure(ExportUnit e, Throwable cause) {
		RunningJobRegistry.getInstance()
				.unregister(e.getContext().getId());
	}
}
