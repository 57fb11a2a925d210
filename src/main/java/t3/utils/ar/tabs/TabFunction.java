package t3.utils.ar.tabs;

import java.util.function.Function;

/**
 * Marker type for functions applied to tabs.
 */
public interface TabFunction extends Function {
}
