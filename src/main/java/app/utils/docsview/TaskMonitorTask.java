/*
 * Delivers a finished task-monitor query to the viewer on the UI side, but only if the viewer is
 * still alive and still in the state the task was started for.
 */
package app.utils.docsview;

import t3.utils.mongo.tasks.ResultHandler;

import app.utils.QueryResult;

class TaskMonitorTask extends ResultHandler {
	
	final DocumentViewer shell;
	final DocumentsViewState key;
	final String[] messages;
	final boolean showMessages;
	final QueryResult options;
	final Runnable onFinish;
	final DocsViewControllerMongo owner;

	TaskMonitorTask(DocsViewControllerMongo owner, DocumentViewer shell,
			DocumentsViewState key, String[] messages, boolean showMessages,
			QueryResult options, Runnable onFinish) {
		super();
		this.owner = owner;
		this.shell = shell;
		this.key = key;
		this.messages = messages;
		this.showMessages = showMessages;
		this.options = options;
		this.onFinish = onFinish;
	}

	@Override
	public void run() {
		
		if (shell.isDisposed()) {
			return;
		}
		
		// The state of the view has changed, don't push any data
		if (!shell.hasState(key)) {
			return;
		}

		// An error does not stop the flow: the first message, the result and the completion still
		// follow.
		if (this.hasError()) {
			shell.showError("Task Monitor", this.getError());
		}

		// Only the first slot of the messages array is read, and only when it is set and
		// showMessages is true.
		if (messages[0] != null && showMessages) {
			shell.showMessage("Task Monitor", messages[0]);
		}

		shell.showResult(options, true);
		shell.taskCompleted();
		
		// onFinish is optional and runs last, and only after the result reached a live view whose
		// state has not changed.
		if (onFinish != null)
			onFinish.run();
		
	}
	
}
