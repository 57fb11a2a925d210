/*
 * Acts as an SWT verify listener that builds the text a pending edit would produce and allows the
 * edit only if the subclass's validate accepts it; any source other than StyledText, Text or Combo
 * is refused.
 */
package t3.utils.textinput;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

public abstract class TextVerifier implements VerifyListener {

	@Override
	public void verifyText(VerifyEvent e) {
		String text;
		Object source=e.getSource();
		if (source instanceof StyledText)
			text=((StyledText)e.getSource()).getText();
		else if (source instanceof Text)
			text=((Text)e.getSource()).getText();
		else if (source instanceof Combo)
			text=((Combo)e.getSource()).getText();
		else {
			e.doit=false;
			return;
		}

		// Replaces the edited range with the new text; "12" with start 1, end 1 and text "5" gives
		// "152".
		final String s2=text.substring(0,e.start)+e.text+text.substring(e.end);
		e.doit=validate(s2);
	}

	public abstract boolean validate(String text);
}
