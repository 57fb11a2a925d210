package t3.utils.ar.tabs;

import java.util.function.Function;

/**
 * Marker type for functions applied during docking.
 */
public interface DockFunction extends Function {
}
