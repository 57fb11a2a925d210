/*
 * A PopupAction whose run closes the given shell; run does not use the PopupHost it also holds.
 */
package t3.utils.collectionview;

import org.eclipse.swt.widgets.Shell;

/* package */class ShellCloseAction implements PopupAction
{
	final Shell shell;
	final PopupHost outer;

	/* package */ShellCloseAction(PopupHost outer, Shell shell)
	{
		this.outer = outer;
		this.shell = shell;
	}

	@Override
	public void run()
	{
		this.shell.close();
	}
}
