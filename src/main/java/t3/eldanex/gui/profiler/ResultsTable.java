/*
 * Profiler results table wired to its QueryProfilerTab: document selections go to the tab, and
 * after each load or failure the tab's controls are re-enabled once the base handling has run.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.widgets.Composite;

import app.utils.connman.Connection2;
import app.utils.document.Document2;

class ResultsTable extends ProfilerTable {

	final QueryProfilerTab profilerTab;

	ResultsTable(QueryProfilerTab profilerTab, Composite parent, Connection2 connection, TableType callback) {
		super(parent, connection, callback);
		this.profilerTab = profilerTab;
	}

	@Override
	public boolean handleDocument(Document2 doc) {
		profilerTab.onDocumentSelected(doc);
		return true;
	}

	@Override
	public void onLoaded() {
		super.onLoaded();
		profilerTab.setControlsEnabled(true);
	}

	@Override
	public void onFailure(String ns, Throwable ex) {
		super.onFailure(ns, ex);
		profilerTab.setControlsEnabled(true);
	}

}
