/*
 * Runs on its own thread beside an analysis, pushing progress to the view through the manager
 * every 500 ms after a 250 ms start delay. It stops once the runner reports finished, the task is
 * cancelled or done, or the thread is interrupted.
 */
package analysis;

import java.util.concurrent.FutureTask;

import app.schema.docgen.SchemaAnalysisTab;
import analysis.engine.AnalysisRunner;

class ProgressMonitor implements Runnable {

	private final AnalysisRunner analysis;
	private final FutureTask task;
	private final SchemaAnalysisTab view;
	final AnalysisManager owner;

	ProgressMonitor(AnalysisManager owner, SchemaAnalysisTab view, AnalysisRunner runnable, FutureTask task) {
		this.owner = owner;
		this.analysis = runnable;
		this.task = task;
		this.view = view;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(250);
			while(!Thread.currentThread().isInterrupted() && !analysis.isFinished() && !task.isCancelled() && !task.isDone()) {
				owner.updateProgress(analysis, view);
				Thread.sleep(500);
			}

		} catch (InterruptedException e) {
			// The interrupt flag cleared by the exception is set again before run returns.
			Thread.currentThread().interrupt();
		}
	}
}
