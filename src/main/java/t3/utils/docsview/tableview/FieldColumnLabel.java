/*
 * Header label segment that shows a view level's field name as plain styled text and reports the
 * level's type. It never links to a child node.
 */
package t3.utils.docsview.tableview;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.StyledString;

import app.utils.docsview.ViewLevel;
import app.utils.document.FieldType;
import app.utils.gui.TextSegment;

/***
 * Label showing a view level's field name and type.
 */
class FieldColumnLabel extends TextSegment {
	FieldColumnLabel(DocsViewNode table, ViewLevel field) {
		this.table = table;
		this.field = field;
	}

	final ViewLevel field;
	final DocsViewNode table;

	@Override
	public String getText() {
		// May return null when the level has no name; getStyledText turns that into an empty
		// string.
		return field.getName();
	}

	@Override
	public StyledString getStyledText() {
		// No styling is applied; the name becomes one unstyled run.
		return new StyledString(Strings.nullToEmpty(getText()));
	}

	@Override
	public FieldType getFieldType() {
		// Null when the level has no known type, not an empty Optional.
		return field.findType().orElse(null);
	}

	@Override
	public DocsViewNode getChildNode() {
		return null;
	}
}
