package t3.utils.ar.tabs;

import java.util.function.Function;

import org.eclipse.swt.events.PaintListener;

/**
 * Makes the paint listener of a tab folder.
 */
public interface FolderPaintListenerFactory extends Function<TabFolder, PaintListener> {
}
