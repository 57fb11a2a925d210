/*
 * Reads an integer from an SWT text field, clamps it into [min, max], or falls back to the default
 * when it does not parse. The result is then written back into the field.
 */
package t3.utils.textinput;

import org.eclipse.swt.widgets.Text;

public class IntTextUtil {

	public static int parseClamped(Text text,int default_value) {
		return parseClamped(text,default_value,Integer.MIN_VALUE,Integer.MAX_VALUE);
	}

	public static int parseClamped(Text text,int default_value,int max_value) {
		return parseClamped(text,default_value,Integer.MIN_VALUE,max_value);
	}

	public static int parseClamped(Text text,int default_value,int min_value,int max_value) {
		String t=text.getText();
		int value;
		try {
			value=Integer.parseInt(t);
			// With max 100, "150" becomes 100; "abc" becomes the default, which is not clamped.
			if (value>max_value) value=max_value;
			else if (value<min_value) value=min_value;
		} catch(NumberFormatException ex) {
			value=default_value;
		}
		text.setText(String.valueOf(value));
		return value;
	}
}
