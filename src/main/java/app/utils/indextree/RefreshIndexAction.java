/*
 * When run as a UI task, asks the owning index tree panel to refresh.
 */
package app.utils.indextree;

import t3.utils.tasks.UiTask;

class RefreshIndexAction extends UiTask {
	final IndexTreePanel owner;

	RefreshIndexAction(IndexTreePanel owner) {
		this.owner = owner;
	}
	
	@Override
	public void execute() {
		owner.refresh();
	} 
}
