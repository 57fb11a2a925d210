package t3.utils.ar.tabs;

import java.util.function.Function;

import org.eclipse.swt.custom.CTabFolder2Listener;

/**
 * Makes the listener of a tab folder's close, minimize, maximize and restore buttons.
 */
public interface FolderButtonListenerFactory extends Function<TabFolder, CTabFolder2Listener> {
}
