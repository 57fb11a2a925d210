/*
 * Marker interface: a raw java.util.function.Function with no members of its own.
 */
package t3.utils.ar.tabs;

import java.util.function.Function;

public interface TabLookup extends Function {



}
