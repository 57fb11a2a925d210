/*
 * Label provider that gives a delegating styled-cell provider each display item's styled text and
 * tooltip. Every element must be a DisplayItem, since both methods cast it without a check.
 */
package t3.eldanex.gui.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.eldanex.gui.model.DisplayItem;

public class StyledLabelProvider extends ColumnLabelProvider implements IStyledLabelProvider {
	@Override
	public String getToolTipText(Object element) {
		return ((DisplayItem)element).getTooltip();
	}

	@Override
	public Color getForeground(Object element) {
		return super.getForeground(element);
	}

	@Override
	public StyledString getStyledText(Object element) {
		return ((DisplayItem)element).getStyledText();
	}
}
