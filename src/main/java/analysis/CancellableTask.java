/*
 * A FutureTask around the analysis runner whose cancel also raises the runner's own cancel flag,
 * which the runner's document loop checks on each document.
 */
package analysis;

import java.util.concurrent.FutureTask;

import org.pmw.tinylog.Logger;

import analysis.engine.AnalysisRunner;

class CancellableTask extends FutureTask {

	final AnalysisRunner analysis;
	final AnalysisManager owner;

	CancellableTask(AnalysisManager owner, Runnable runnable, Object result, AnalysisRunner analysis) {
		super(runnable, result);
		this.owner = owner; 
		this.analysis = analysis;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		Logger.debug("Cancelling schema analysis");
		// The runner is flagged first, so its loop stops even when mayInterruptIfRunning is false
		// and no interrupt reaches the thread.
		this.analysis.cancel();	
		return super.cancel(mayInterruptIfRunning);
	}

}
