/*
 * Drop target that paints the chooser view with the drop highlight while a drag is over it and
 * restores it when the drag leaves. It keeps the view's dropHighlighted flag in step with the
 * highlight.
 */
package app.eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;

import app.utils.DropTargetBase;
import app.utils.gui.ColorUtils;
import t3.utils.gui.theming.Theme;

/**
 * Subclass of DropTargetBase that highlights the view while a drag is over it.
 */
class HighlightDropTarget extends DropTargetBase
{

    private Color savedBackground;
    final SourceChooser view;

    HighlightDropTarget(SourceChooser view, Control control,
        Consumer callback)
    {
        super(control, callback);
        this.view = view;
    }

    @Override
    public void dragEnter(DropTargetEvent event)
    {
        // Saved before painting so dragLeave restores the original color instead of the highlight.
        savedBackground = view.getBackground();
        view.setBackground(ColorUtils.getDropHighlight());
        view.dropHighlighted = true;
    }

    @Override
    public void dragLeave(DropTargetEvent event)
    {
        super.dragLeave(event);
        view.setBackground(savedBackground);
        // Also resets the link label to the theme's links color, with a fixed RGB fallback.
        view.linkLabel.setForeground(
            Theme.getColor("links", ColorUtils.rgb(68, 128, 234))
        );
        view.dropHighlighted = false;
    }
}
