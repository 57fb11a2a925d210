/*
 * Receives converters through a visitor, a per-class function, or a pair.
 */
package t3.utils.registry2;

import java.util.function.Function;

public interface Registrar {

	public void register(Visitor v);

	public void register(Class from_class, Function f);

	public void register(ConverterPair pair);
}
