package t3.utils.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * Lets a plain column label provider serve where a styled one is needed: its text as an unstyled
 * string, and its image.
 */
public class ColumnLabelWrapper implements IStyledLabelProvider {

    private final ColumnLabelProvider provider;

    public ColumnLabelWrapper(ColumnLabelProvider provider) {
        this.provider = provider;
    }

    @Override
    public StyledString getStyledText(Object element) {
        String text = provider.getText(element);
        // A null label shows as empty text.
        return new StyledString(text == null ? "" : text);
    }

    @Override
    public Image getImage(Object element) {
        return provider.getImage(element);
    }

    @Override
    public void addListener(ILabelProviderListener listener) {
        // Listeners, label properties and disposal all go to the wrapped provider, so the wrapper
        // holds no state of its own.
        provider.addListener(listener);
    }

    @Override
    public void dispose() {
        // Disposing the wrapper disposes the wrapped provider, so one provider should not back two
        // live wrappers.
        provider.dispose();
    }

    @Override
    public boolean isLabelProperty(Object element, String property) {
        return provider.isLabelProperty(element, property);
    }

    @Override
    public void removeListener(ILabelProviderListener listener) {
        provider.removeListener(listener);
    }
}
