/*
 * Accepts empty text or any integer from zero up; "-1" and "1.5" fail.
 */
package t3.utils.textinput;

public class NonNegativeIntVerifier extends TextVerifier {

	public NonNegativeIntVerifier() {
	}

	@Override
	public boolean validate(String text) {
		if (text.isEmpty())
			return true;
		else
			try {
				return Integer.parseInt(text)>=0;
			} catch(NumberFormatException ex) {
				return false;
			}
	}
}
