/*
 * Gives keyboard focus to the owning index tree panel's control when this UI task runs.
 */
package app.utils.indextree;

import t3.utils.tasks.UiTask;

class FocusIndexAction extends UiTask {
	final IndexTreePanel owner;

	FocusIndexAction(IndexTreePanel owner) {
		this.owner = owner;
	}
	
	@Override
	public void execute() {
		owner.control.setFocus();
	}
}
