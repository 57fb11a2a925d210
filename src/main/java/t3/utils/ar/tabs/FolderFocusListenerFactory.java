package t3.utils.ar.tabs;

import java.util.function.Function;

import org.eclipse.swt.events.FocusListener;

/**
 * Makes the focus listener of a tab folder.
 */
public interface FolderFocusListenerFactory extends Function<TabFolder, FocusListener>
{
}
