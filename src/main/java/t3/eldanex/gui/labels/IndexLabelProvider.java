/*
 * Column label provider that shows a UnitTabItem's index as cell text and no text for any other
 * display item. The foreground colour comes from the base class. Elements must be DisplayItem
 * instances, because getText casts before it checks the type.
 */
package t3.eldanex.gui.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.eldanex.gui.model.DisplayItem;
import t3.eldanex.gui.model.UnitTabItem;

public class IndexLabelProvider extends ColumnLabelProvider {

	@Override
	public String getText(Object element) {
		DisplayItem di = (DisplayItem)element;
		if (di instanceof UnitTabItem)
			return Integer.toString(((UnitTabItem)element).getIndex());
		else
			return null;
	}

	@Override
	public Color getForeground(Object element) {
		return super.getForeground(element);
	}
}
