package t3.utils.ar.tabs;

import java.util.function.Function;

import org.eclipse.swt.events.ShellListener;

/**
 * Makes the listener a tab folder adds to its shell.
 */
public interface FolderShellListenerFactory extends Function<TabFolder, ShellListener>
{
}
