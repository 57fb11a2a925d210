package t3.utils.gui.dialogs;

import java.util.function.Function;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A JFace message dialog (also used while work runs, with only a Cancel button) whose buttons can
 * be found by label and whose message area the caller may extend.
 */
public class ProgressDialog extends MessageDialog {

    private final String[] labels;
    private final Function<Composite, Control> customArea;

    public ProgressDialog(Shell shell, String title, Image image, String message, int kind, String[] labels,
            int defaultIndex) {
        this(shell, title, image, message, kind, labels, defaultIndex, null);
    }

    public ProgressDialog(Shell shell, String title, Image image, String message, int kind, String[] labels,
            int defaultIndex, Function<Composite, Control> customArea) {
        // A negative default index becomes 0, so the first button is always the default.
        super(shell, title, image, message, kind, Math.max(defaultIndex, 0), labels);
        // Copied, so later changes to the caller's array do not shift label lookups.
        this.labels = labels.clone();
        this.customArea = customArea;
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        return customArea == null ? null : customArea.apply(parent);
    }

    /** The button with the label, or null. */
    protected Button getButton(String label) {
        for (int i = 0; i < labels.length; i++) {
            // Compared exactly, & included: "&Save" does not match "Save". When labels repeat, the
            // first equal one wins.
            if (labels[i].equals(label)) {
                return getButton(i);
            }
        }
        return null;
    }
}
