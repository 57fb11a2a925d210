/*
 * Reads the filter text from a validated text field, lower-cased, or an empty string when the
 * field has no value. matches is true whenever that text is non-empty.
 */
package app.explorer.tree;

import org.eclipse.swt.widgets.Composite;

import app.utils.gui.ValidatedText;

class TextFilterMatcher implements FilterTarget {
	final ValidatedText text;
	final Composite participant;

	TextFilterMatcher(Composite participant, ValidatedText text) {
		this.participant = participant;
		this.text = text;
	}

	@Override
	public boolean matches() {
		return !getFilterText().isEmpty();
	}
	
	@Override
	public String getFilterText() {
		return text.getValue().map(String::toLowerCase).orElse("");
	}
}
