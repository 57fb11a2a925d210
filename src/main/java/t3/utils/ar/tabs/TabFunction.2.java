package t3.utils.ar.tabs;

import java.util.function.Function;

/**
 * Raw Function marker type for tab callbacks; it adds no methods.
 */
public interface TabFunction extends Function {



}
