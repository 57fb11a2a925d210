/*
 * Closes a shell as soon as it loses activation. On Windows the parent shell is then activated
 * explicitly; on other systems the code leaves activation as it is.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Shell;

import app.utils.OperatingSystem;

/* package */class ShellDeactivateCloser extends ShellAdapter
{
	final Shell shell;
	final Shell parent;

	/* package */ShellDeactivateCloser(Shell shell, Shell parent)
	{
		super();
		this.shell = shell;
		this.parent = parent;
	}

	@Override
	public void shellDeactivated(ShellEvent e)
	{
		this.shell.close();

		if (OperatingSystem.isWindows())
		{
			this.parent.setActive();
		}
	}
}
