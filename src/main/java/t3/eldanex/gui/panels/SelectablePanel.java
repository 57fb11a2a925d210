/*
 * Base composite for clickable panels. It sets a hand cursor and a hover listener, and paints a
 * border whose style depends on this panel's selection and on whether its parent is the tree
 * view's active container. A panel counts as selected when its own flag is set or when the
 * supplier returns true. refreshBackground picks the background from the same test and pushes it
 * to direct children.
 */
package t3.eldanex.gui.panels;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import app.eldanex.gui.AppWindow;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeColors;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

public abstract class SelectablePanel extends Composite
{
    protected final Cursor handCursor = new Cursor(UiThread.getDisplay(), SWT.CURSOR_HAND);
    protected boolean selected;
    /**
     * The supplier's result is cast to boolean, so it must return a Boolean; a null result throws
     * NullPointerException on unboxing.
     */
    protected Supplier selectedSupplier;

    public SelectablePanel(Composite parent, Supplier selectedSupplier, int style)
    {
        super(parent, style);

        this.selectedSupplier = selectedSupplier;
        setLayout(LayoutFactory.fill().padding(0, 1, 1, 1).build());
        setCursor(handCursor);
        addMouseTrackListener(createTrackListener());
        addPaintListener(pe ->
        {

            // True when this panel's parent is the tree view's active container.
            boolean otherControlSelected = parent == AppWindow.getInstance().getTreeView().getActiveContainer();

            boolean currentElementSelected = selected || (boolean) this.selectedSupplier.get();

            // The first flag is an exclusive or: true when exactly one of "this element selected"
            // and "parent active" holds. Selected with an inactive parent gives true; selected
            // with an active parent gives false.
            UiThread.drawBorder(pe.gc, this,
                    Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)),
                    currentElementSelected && !otherControlSelected || !currentElementSelected && otherControlSelected,
                    currentElementSelected,
                    false,
                    !currentElementSelected);

        });
    }

    protected MouseTrackAdapter createTrackListener()
    {
        return new HoverTrackListener(this);
    }

    @Override
    public void setBackground(Color color)
    {
        super.setBackground(color);

        // Only direct children are recoloured; deeper descendants keep their own background.
        for(Control c : getChildren())
        {
            c.setBackground(color);
        }
    }

    public void setSelected(boolean selected)
    {
        // The flag is stored before refreshBackground, which reads it.
        this.selected = selected;
        refreshBackground();
    }

    public void refreshBackground()
    {
        // The default background is used only when both the flag and the supplier are false;
        // otherwise the primary background is used.
        if(!selected && !(boolean) selectedSupplier.get())
        {
            setBackground(ThemeColors.getDefaultBackground());
        }
        else
        {
            setBackground(Theme.getColor("primary-background", UiThread.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)));
        }
    }

}
