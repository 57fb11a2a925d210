package t3.tasks.editor;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;

/**
 * An editor's own button on a task editor's tool bar, after the run and save buttons: a label,
 * an icon and what a click does. Made without arguments, it is a separator.
 */
public class ToolAction {

    private final String label;
    private final Image image;
    private final Consumer<SelectionEvent> handler;

    /** A separator. */
    public ToolAction() {
        // A separator has no label, icon or handler.
        this(null, null, null);
    }

    public ToolAction(String label, Image image, Consumer<SelectionEvent> handler) {
        this.label = label;
        this.image = image;
        this.handler = handler;
    }

    public boolean isSeparator() {
        // Only the label decides: a null label is a separator even when an image or handler is
        // set.
        return label == null;
    }

    public String getLabel() {
        return label;
    }

    public Image getImage() {
        return image;
    }

    public Consumer<SelectionEvent> getHandler() {
        return handler;
    }
}
