package t3.utils.registry2;

import java.util.function.Function;

/**
 * A pair of functions converting between an object form and a stored form:
 * an encoder and a decoder.
 */
public interface ConverterPair {

	/**
	 * Returns the converter from the object form to the stored form.
	 */
	public Function getEncoder();

	/**
	 * Returns the converter from the stored form back to the object form.
	 * Its input is what {@code getEncoder()} produces.
	 */
	public Function getDecoder();
}
