/*
 * Stop button handler that halts the editor's scanner and source spinner, then shows the stopping
 * page with its spinner running.
 */
package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StopScanListener extends SelectionAdapter {

	final ReschemaEditor editor;

	StopScanListener(ReschemaEditor owner) {
		super();
		this.editor = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		this.editor.scanner.stop();
		this.editor.sourceSpinner.stop();
		this.editor.stackLayout.topControl = this.editor.stoppingPage;
		this.editor.stopSpinner.start();
		// A new topControl only becomes visible after the stack's composite is laid out again.
		this.editor.contentStack.layout();
	}
}
