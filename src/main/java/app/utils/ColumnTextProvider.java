/*
 * Base label provider for the pipeline tree's columns. Subclasses supply the text for a stage row,
 * and reference rows fall back to a default text. A row's foreground turns to the system shadow
 * color when the stage it resolves to through the host tree is disabled.
 */
package app.utils;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.aggregation.PipelineStage;
import t3.eldanex.gui.aggregation.StageReference;

abstract class ColumnTextProvider extends ColumnLabelProvider implements IColorProvider {

    final TreeViewHost owner;
    final Composite parent;
    final Color disabledColor;

    ColumnTextProvider(TreeViewHost host, Composite comp) {
        owner = host;
        parent = comp;
        // Fetched once from the display; system colors belong to SWT, so this provider never
        // disposes it.
        disabledColor = parent.getShell().getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
    }

    @Override
    public Color getForeground(Object element) {
        // A reference resolves to the stage it targets, so its row greys out together with that
        // stage; unresolvable elements keep the default color.
        PipelineStage resolved = owner.resolveItem(element);
        if (resolved != null && !resolved.isEnabled()) {
            return disabledColor;
        }
        return super.getForeground(element);
    }

    @Override
    public String getText(Object element) {
        if (element instanceof PipelineStage) {
            return label((PipelineStage) element);
        }
        if (element instanceof StageReference) {
            return fallbackText((StageReference) element);
        }
        // Any element that is neither a stage nor a reference gets null text.
        return null;
    }

    protected abstract String label(PipelineStage stage);

    /**
     * Returns empty text unless a subclass overrides it.
     */
    protected String fallbackText(StageReference ref) {
        return "";
    }
}
