/*
 * When the styled text loses focus, any selection in it is cleared so no text is left highlighted;
 * a disposed widget is left alone.
 */
package t3.utils.collectionview;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.swt.UiThread;

class ClearSelectionOnFocusLostListener extends FocusAdapter {

	final CollectionViewBase owner;
	final StyledText text;

	ClearSelectionOnFocusLostListener(CollectionViewBase owner, StyledText text) {
		this.owner = owner;
		this.text = text;
	}

	@Override
	public void focusLost(FocusEvent event) {
		if (!UiThread.isDisposed(text)) {
			// setSelection(0) puts the caret at offset 0 with an empty selection.
			if (text.isTextSelected())
				text.setSelection(0);
		}
	}
}
