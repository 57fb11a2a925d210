package t3.utils.ar.tabs;

import java.util.function.Function;

import org.eclipse.swt.events.DisposeListener;

/**
 * Makes the dispose listener of a tab; it moves with the tab when the tab is docked elsewhere.
 */
public interface TabDisposeListenerFactory extends Function<ContentTabItem, DisposeListener> {
}
