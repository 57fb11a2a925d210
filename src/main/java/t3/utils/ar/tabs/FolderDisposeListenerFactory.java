package t3.utils.ar.tabs;

import java.util.function.Function;

import org.eclipse.swt.events.DisposeListener;

/**
 * Makes the dispose listener of a tab folder.
 */
public interface FolderDisposeListenerFactory extends Function<TabFolder, DisposeListener> {
}
