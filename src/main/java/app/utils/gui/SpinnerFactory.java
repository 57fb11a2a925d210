package app.utils.gui;

import org.eclipse.swt.widgets.Composite;

/** Makes busy spinners. */
public final class SpinnerFactory {

    private SpinnerFactory() {
    }

    public static BusySpinner create(Composite parent, int style, SpinnerImage size) {
        // The size chooses the spinner's image: 16, 32 or 64 pixels.
        return new BusySpinner(parent, style, size);
    }
}
