package t3.utils.widgets;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

/**
 * Base of label providers that give styled text (for DelegatingStyledCellLabelProvider) and may
 * colour rows; no colour by default.
 */
public abstract class StyledLabelProvider extends LabelProvider implements IStyledLabelProvider, IColorProvider {

    @Override
    public abstract StyledString getStyledText(Object element);

    @Override
    public String getText(Object element) {
        // The plain text is taken from the styled text, so the two always agree. getStyledText
        // must not return null.
        return getStyledText(element).getString();
    }

    @Override
    public Color getForeground(Object element) {
        // null keeps the viewer's default colour.
        return null;
    }

    @Override
    public Color getBackground(Object element) {
        return null;
    }
}
