package t3.utils.gui.dialogs.preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A note on a preference page: the system icon of its kind beside a wrapped message.
 */
public class ValidationHelper extends Composite {

    /**
     * Lays out the icon and the message side by side with no margins of its own, so the note lines
     * up with the other controls of the page.
     */
    public ValidationHelper(Composite parent, String message, MessageType type) {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        Label icon = new Label(this, SWT.NONE);
        // System images belong to the display and must not be disposed here. A null type makes
        // iconOf throw a NullPointerException.
        icon.setImage(getDisplay().getSystemImage(iconOf(type)));
        icon.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

        Label text = new Label(this, SWT.WRAP);
        text.setText(message);
        GridData textData = new GridData(SWT.FILL, SWT.TOP, true, false);
        // A wrapping label with no width hint asks for the width of the message on one line. At
        // 400 px the message wraps instead of widening the dialog.
        textData.widthHint = 400;
        text.setLayoutData(textData);
    }

    private static int iconOf(MessageType type) {
        switch (type) {
            case ERROR:
                return SWT.ICON_ERROR;
            case WARNING:
                return SWT.ICON_WARNING;
            // Any kind other than ERROR and WARNING gets the information icon.
            default:
                return SWT.ICON_INFORMATION;
        }
    }

    public Control getControl() {
        return this;
    }
}
