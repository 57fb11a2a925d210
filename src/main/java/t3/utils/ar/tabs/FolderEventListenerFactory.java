package t3.utils.ar.tabs;

import java.util.function.Function;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Listener;

/**
 * Makes an event type and its listener for a tab folder.
 */
public interface FolderEventListenerFactory extends Function<TabFolder, Pair<Integer, Listener>>
{
}
