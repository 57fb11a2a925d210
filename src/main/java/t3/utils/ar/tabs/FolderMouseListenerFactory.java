package t3.utils.ar.tabs;

import java.util.function.Function;

import org.eclipse.swt.events.MouseListener;

/**
 * Makes the mouse listener of a tab folder.
 */
public interface FolderMouseListenerFactory extends Function<TabFolder, MouseListener> {
}
