/*
 * Column label provider whose cell text is each display item's display text. For a UnitTabItem,
 * that is the target description, its invalid path, or empty text.
 */
package t3.eldanex.gui.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.eldanex.gui.model.DisplayItem;

public class ItemTextLabelProvider extends ColumnLabelProvider {
	@Override
	public String getText(Object element) {
		return ((DisplayItem) element).getDisplayText();
	}

	@Override
	public Color getForeground(Object element) {
		return super.getForeground(element);
	}
}
