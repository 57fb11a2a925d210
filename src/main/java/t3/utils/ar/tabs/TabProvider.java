package t3.utils.ar.tabs;

import java.util.function.Function;

/**
 * Raw Function with no type parameters, so callers must cast its results.
 */
public interface TabProvider extends Function
{
}
