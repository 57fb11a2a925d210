/*
 * Relays the end of an analysis run to its tab: each outcome first unregisters the view's task
 * from the manager on the calling thread, then, unless the display is disposed, queues the UI work
 * with asyncExec. Failures also show an error dialog and lock a non-null result before displaying
 * it.
 */
package analysis;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import analysis.engine.AnalysisListener;
import app.schema.docgen.SchemaAnalysisTab;
import app.scheme.analysis.Analysis;
import t3.utils.gui.dialogs.MessageDialogs;

class AnalysisCallback implements AnalysisListener {

	final SchemaAnalysisTab view;
	final Display display;
	final Shell shell;
	final AnalysisManager owner;

	AnalysisCallback(AnalysisManager owner,SchemaAnalysisTab view, Display display, Shell shell) {
		this.owner = owner;
		this.view = view;
		this.display = display;
		this.shell = shell;
	}

	@Override
	public void finished(Analysis analysis) {
		// Unregistering comes before the disposed check, so the task entry is dropped even after
		// the UI has closed.
		owner.unregisterTask(view);

		if (display.isDisposed()) return;
		display.asyncExec(() -> view.displayResults(analysis));
	}

	@Override
	public void aborted(Analysis analysis, String message) {
		owner.unregisterTask(view);
		if (display.isDisposed()) return;
		display.asyncExec(() -> view.displayResults(analysis));
	}

	@Override
	public void failed(Analysis analysis, String message, Throwable e) {
		owner.unregisterTask(view);

		if (display.isDisposed()) return;
		display.asyncExec(() -> {
			// The shell can be disposed between scheduling this block and running it.
			if (shell.isDisposed()) return;
			MessageDialogs.showError(shell,"Analysis failed", message, e);
			if (analysis==null) {
				Logger.error("Analysis failed: result is null");
				return;
			}
			analysis.setLocked(true);
			view.displayResults(analysis);
		});
	}
}
