package app.utils.gui;

import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * A field for the path of a file to write: the path, a button that chooses it in a file dialog
 * and one that puts back the calculated path. The path is valid when it names a file, whatever its
 * extension; otherwise the error message shows under it.
 */
public class PathField extends Composite {

    private final Text text;
    private final Label errorLabel;
    private final List<Consumer<Boolean>> validityListeners = new ArrayList<>();
    private final List<Consumer<String>> textListeners = new ArrayList<>();
    /**
     * setErrorMessage changes this only for later checks; a message already shown stays until the
     * next edit.
     */
    private String errorMessage = "The path is not valid.";
    private String fileExtension;
    private boolean valid = true;

    /**
     * @param onTextChanged called with the path after each change
     * @param chooser       asks the user for a path; null when cancelled
     * @param calculated    the calculated path, put back by the reset button
     */
    public PathField(Composite parent, Consumer<String> onTextChanged, Supplier<String> chooser,
            Supplier<String> calculated) {
        super(parent, SWT.NONE);
        setLayout(LayoutFactory.create().numColumns(3).margins(0, 0).build());
        setLayoutData(GridDataBuilder.create().grab(true, false).build());

        text = new Text(this, SWT.BORDER | SWT.SINGLE);
        text.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        Button choose = new Button(this, SWT.PUSH);
        choose.setText("...");
        choose.setToolTipText("Choose the file");
        choose.addListener(SWT.Selection, e -> {
            String path = chooser.get();
            // A cancelled dialog (null) keeps the current path.
            if (path != null) {
                setPath(path);
            }
        });

        Button reset = new Button(this, SWT.PUSH);
        reset.setText("Reset");
        reset.setToolTipText("Use the calculated path");
        reset.addListener(SWT.Selection, e -> {
            String path = calculated.get();
            // A null calculated path leaves the field as it is.
            if (path != null) {
                setPath(path);
            }
        });

        errorLabel = new Label(this, SWT.NONE);
        errorLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
        errorLabel.setLayoutData(GridDataBuilder.create().grab(true, false).span(3, 1).build());

        // setPath, the chooser and reset all come through here. Validity listeners hear first,
        // then onTextChanged, then the text listeners.
        text.addModifyListener(e -> {
            String path = text.getText();
            validate(path);
            onTextChanged.accept(path);
            textListeners.forEach(l -> l.accept(path));
        });
    }

    private void validate(String path) {
        boolean ok = isValidPath(path);
        errorLabel.setText(ok ? "" : errorMessage);
        // The layout is redone only when validity flips, because only then does the error label
        // switch between empty and the message.
        if (ok != valid) {
            valid = ok;
            layout(true, true);
        }
        // Listeners hear the result after every change, not only when it flips.
        validityListeners.forEach(l -> l.accept(ok));
    }

    private boolean isValidPath(String path) {
        // A blank path, or one ending in a slash or backslash, names a directory rather than a
        // file.
        if (path == null || path.isBlank() || path.endsWith("/") || path.endsWith("\\")) {
            return false;
        }
        try {
            // Only the syntax is checked against the default file system; the file need not exist
            // and needs no extension.
            Paths.get(path);
        } catch (InvalidPathException e) {
            return false;
        }
        return true;
    }

    public void addValidityListener(Consumer<Boolean> listener) {
        validityListeners.add(listener);
    }

    public void addTextListener(Consumer<String> listener) {
        textListeners.add(listener);
    }

    /** The message shown while the path is not valid. */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /** The usual extension (such as ".txt") of the file; a path with another one is valid too. */
    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getPath() {
        return text.getText();
    }

    public void setPath(String path) {
        // Null shows as an empty field, which then counts as not valid.
        text.setText(path == null ? "" : path);
    }
}
