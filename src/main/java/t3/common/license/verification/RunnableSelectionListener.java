/*
 * Runs the given Runnable each time the control is selected; VerificationDialog.addLink attaches
 * its link actions this way, so they run on the thread delivering SWT events.
 */
package t3.common.license.verification;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter
{
	final Runnable runnable;
	final VerificationDialog dialog;

	RunnableSelectionListener(VerificationDialog dialog, Runnable runnable)
	{
		super();
		this.dialog = dialog;
		this.runnable = runnable;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		runnable.run();
	}
}
