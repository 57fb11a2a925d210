package app.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

/**
 * A file path field that is built on {@link #create()}: it starts with the initial path, tells the
 * listener of each change, and its choose button runs the chooser (a null answer keeps the path).
 */
public class FileChooserField {

    private final Composite parent;
    private final Consumer<String> onPathChanged;
    private final Supplier<String> chooser;
    private final Supplier<String> initialPath;
    private PathField field;

    public FileChooserField(Composite parent, Consumer<String> onPathChanged, Supplier<String> chooser,
            Supplier<String> initialPath) {
        this.parent = parent;
        this.onPathChanged = onPathChanged;
        this.chooser = chooser;
        this.initialPath = initialPath;
    }

    /** Builds the field in the parent and shows the initial path. */
    public void create() {
        // Must run before the other methods, which use the field built here.
        field = new PathField(parent, onPathChanged, chooser, initialPath);
        // The initial path is read here and shown as soon as the field exists.
        field.setPath(initialPath.get());
    }

    /** The usual extension (such as ".sql") of the file; a path with another one is valid too. */
    public void setDefaultExtension(String extension) {
        // Needs create() first. A path with another extension is still accepted.
        field.setFileExtension(extension);
    }

    public String getPath() {
        return field.getPath();
    }

    public void setPath(String path) {
        field.setPath(path);
    }
}
