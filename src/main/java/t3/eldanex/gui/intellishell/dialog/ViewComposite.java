/*
 * An SWT composite that keeps a reference to its owning script tab and passes parent and style
 * straight to Composite.
 */
package t3.eldanex.gui.intellishell.dialog;

import org.eclipse.swt.widgets.Composite;

public class ViewComposite extends Composite
{
	final IntelliShellScriptTab owner;


	public ViewComposite(IntelliShellScriptTab tab, Composite parent, int options)
	{
		super(parent, options);
		owner = tab;
	}
}
