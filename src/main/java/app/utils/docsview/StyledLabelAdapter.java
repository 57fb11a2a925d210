/*
 * Adapts a styled text provider to JFace's styled label interface. The base adapter receives the
 * provider, and styled text requests are passed straight to the copy kept here.
 */
package app.utils.docsview;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;

import t3.utils.styling.StyledTextProvider;

public class StyledLabelAdapter
    extends BaseLabelAdapter
    implements IStyledLabelProvider {

    private final StyledTextProvider provider;

    public StyledLabelAdapter(StyledTextProvider provider) {
        super(provider);
        this.provider = provider;
    }

    @Override
    public StyledString getStyledText(Object element) {
        return provider.getStyledText(element);
    }
}
