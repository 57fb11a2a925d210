package app.utils.indextree;

import t3.utils.tasks.UiTask;

/**
 * Runs as a UI task so refresh happens on the UI thread.
 */
class RefreshIndexAction extends UiTask {
	final CsvOptionsPanel owner;

	RefreshIndexAction(CsvOptionsPanel owner) {
		this.owner = owner;
	}
	
	@Override
	public void execute() {
		owner.refresh();
	} 
}
