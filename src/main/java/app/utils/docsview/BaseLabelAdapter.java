package app.utils.docsview;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

import t3.utils.styling.StyledTextProvider;

/**
 * A JFace column label provider that takes the text, image, font, colours and tooltip of each
 * cell from a {@link StyledTextProvider}.
 */
public class BaseLabelAdapter extends ColumnLabelProvider {

    /**
     * Every getter forwards to this provider unchanged, so whatever it returns for an element,
     * null included, is what the cell gets. Nothing is cached here, so each repaint asks the
     * provider again.
     */
    private final StyledTextProvider provider;

    public BaseLabelAdapter(StyledTextProvider provider) {
        this.provider = provider;
    }

    @Override
    public String getText(Object element) {
        return provider.getText(element);
    }

    @Override
    public Image getImage(Object element) {
        return provider.getImage(element);
    }

    @Override
    public Font getFont(Object element) {
        return provider.getFont(element);
    }

    @Override
    public Color getForeground(Object element) {
        return provider.getForeground(element);
    }

    @Override
    public Color getBackground(Object element) {
        return provider.getBackground(element);
    }

    @Override
    public String getToolTipText(Object element) {
        return provider.getToolTipText(element);
    }
}
