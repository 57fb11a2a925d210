/*
 * Accepts empty text, or a non-negative integer strictly between the two bounds; with bounds 0 and
 * 10, "1" to "9" pass while "0" and "10" fail.
 */
package t3.utils.textinput;

public class RangeIntVerifier extends TextVerifier {

	final Integer lowerBound, upperBound;

	public RangeIntVerifier(Integer lowerBound, Integer upperBound) {
		this.lowerBound = lowerBound; this.upperBound = upperBound;
	}

	@Override
	public boolean validate(String text) {
		if (text.isEmpty())
			return true;
		else
			try {
				int i=Integer.parseInt(text);
				return i>=0 && i>lowerBound && i<upperBound;
			} catch(NumberFormatException ex) {
				return false;
			}
	}
}
