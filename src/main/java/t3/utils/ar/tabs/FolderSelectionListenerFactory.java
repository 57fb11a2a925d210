package t3.utils.ar.tabs;

import java.util.function.Function;

import org.eclipse.swt.events.SelectionListener;

/**
 * Makes the selection listener of a tab folder.
 */
public interface FolderSelectionListenerFactory extends Function<TabFolder, SelectionListener> {
}
