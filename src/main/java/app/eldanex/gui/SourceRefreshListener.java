/*
 * Reruns the chooser's selection callback when selected, and does nothing while no callback has
 * been set.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SourceRefreshListener extends SelectionAdapter{
	final SourceChooser sourceChooser;

	SourceRefreshListener(SourceChooser sourceChooser) {
		this.sourceChooser=sourceChooser;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if(sourceChooser.selectionCallback!=null) {
			sourceChooser.selectionCallback.run();
		}
	}
}
