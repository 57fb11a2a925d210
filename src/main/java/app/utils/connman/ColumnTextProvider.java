package app.utils.connman;

import java.util.function.Function;

import com.google.common.base.Strings;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import app.explorer.tree.ConnectionRow;

/**
 * Text of one column of a connection tree: the function gives it for connection rows, other nodes
 * show none (the name column's {@link ConnectionTreeLabelProvider} names them); colors come from the
 * tree's color provider.
 */
class ColumnTextProvider extends ColumnLabelProvider {

    private final ConnectionTreeView view;
    private final Function<ConnectionRow, String> textProvider;

    ColumnTextProvider(final ConnectionTreeView view, final Function<ConnectionRow, String> textProvider) {
        this.view = view;
        this.textProvider = textProvider;
    }

    @Override
    public String getText(final Object element) {
        if (element instanceof ConnectionRow) {
            // nullToEmpty keeps a null from the function out of the viewer, so a row without a
            // value shows blank.
            return Strings.nullToEmpty(textProvider.apply((ConnectionRow) element));
        }
        // Other nodes get blank text here; only the name column's provider labels them.
        return "";
    }

    @Override
    public Color getForeground(final Object element) {
        // The provider's own color is passed as the fallback, so the view decides per element and
        // can keep the default.
        return view.getForeground(element, super.getForeground(element));
    }
}
