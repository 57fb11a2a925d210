package t3.utils.registry2;

/**
 * Implemented by anything that contributes converters to a Registrar.
 */
public interface Visitor {

	/**
	 * Visitors register their converters with the given registrar.
	 */
	public void accept(Registrar r);
}
