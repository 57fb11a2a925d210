package analysis;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.selection.AnalysisRequest;
import app.selection.DocumentSelection;
import analysis.engine.AnalysisListener;
import analysis.engine.AnalysisRunner;
import analysis.engine.FilterBuilder;
import app.schema.docgen.AnalysisController;
import app.schema.docgen.SchemaAnalysisTab;
import app.scheme.analysis.Analysis;
import app.scheme.analysis.CommentedNode;
import app.scheme.analysis.FieldNode;
import app.utils.FieldLookup;
import app.utils.NamedThread;
import app.utils.connman.ConnectionManager2;
import t3.utils.swt.UiThread;
import t3.utils.ar.tabs.EditorContainer;

public class AnalysisManager extends AnalysisController {

	public AnalysisManager(ConnectionManager2 connectionManager) {
		super(connectionManager);	
	}

	/**
	 * Start a MongoDB collection analysis.
	 *
	 * @param view The analysis viewer tab to use
	 *
	 * @param shell The application window used for displaying message boxes (in case of error)
	 *
	 * @param source The source of the documents to analyze
	 *
	 * @param criteria A JSON string that represents a MongoDB query filter for retrieving the documents to process
	 *
	 * @param projection A JSON string that represents the sort order of the retrieved documents
	 *
	 * @param scope The set of documents to retrieve
	 *
	 * @param count The maximum number of documents to process
	 *
	 * @param summaryOnly Whether array elements are only summarized by their type
	 */
	@Override
	public void runAnalysis(SchemaAnalysisTab view, Shell shell, AnalysisRequest source, String criteria, String projection, DocumentSelection scope, int count, boolean summaryOnly) {
		// A missing shell or view ends the call silently. Only a missing source is logged.
		if (shell==null) return;
		if (view==null) return;
		if (source==null) {
			Logger.warn("Tried to start an analysis without a source");
			return;
		}

		// All arguments collected, start analysis in another thread

		Display display = shell.getDisplay();

		AnalysisListener callback = new AnalysisCallback(AnalysisManager.this, view, display, shell);
		AnalysisRunner runnable = new AnalysisRunner(source, criteria,projection, scope, count, summaryOnly, callback);

		// The runner is passed twice: once as the work to run and once as the target of cancel().
		// Cancelling the future therefore also sets the runner's cancel flag.
		CancellableTask task = new CancellableTask(AnalysisManager.this, runnable, null, runnable);
		// Register the running task for the view
		synchronized (runningTasks) {
			// The task is registered before its thread starts, so the callback's unregisterTask
			// can never run ahead of this put.
			runningTasks.put(view,task);
		}
		// Start analysis
		new NamedThread(task,"analysisTask").start();

		// Runnable to display progression
		Runnable monitor = new ProgressMonitor(this,view,runnable, task);
		// Start monitoring
		new NamedThread(monitor,"Analysis Progress Monitor").start();
	}


	@Override
	public void performFieldAction(Analysis source, CommentedNode node, Optional filter, EditorContainer container) {
		// Without an analysisData handler there is nothing to hand the query to.
		if (analysisData==null) return;
		Document query = FilterBuilder.buildFilter(source, node, filter);
		analysisData.accept(source,FieldLookup.toJson(query), container);
	}

	@Override
	public void performDocumentAction(Analysis source, FieldNode node, EditorContainer container)  {
		if (analysisData==null) return;
		// Selects documents that lack the field. A non-empty input filter is added with $and, e.g.
		// {a: 1} gives {$and: [{a: 1}, {path: {$exists: false}}]}.
		Document exists = new Document(node.getFieldPath(), new Document("$exists",Boolean.valueOf(false)));
		Document query = exists;
		Object inputQuery = source.getInputDocument();
		if (inputQuery instanceof Document) {
			Document inputFilter = (Document)inputQuery;
			if (!inputFilter.isEmpty()) {
				List pre = new ArrayList();
				pre.add(inputFilter);
				pre.add(exists);
				query = new Document("$and", pre);
			}
		}
		analysisData.accept(source,FieldLookup.toJson(query), container);
	}


	/**
	 * Both counters are read on the calling thread, and only this snapshot goes to the UI thread.
	 * The view may be disposed by then.
	 */
	final void updateProgress(AnalysisRunner runnable, SchemaAnalysisTab view) {
		int c = runnable.getProcessedCount();
		long t = runnable.getResultCount();
		Display.getDefault().asyncExec(() -> {
			if (UiThread.isDisposed(view)) return;
			view.onProgress(c, t);
		});
	}


}
