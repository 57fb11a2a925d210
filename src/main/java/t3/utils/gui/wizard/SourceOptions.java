package t3.utils.gui.wizard;

import org.eclipse.swt.SWT;

/**
 * Shell style of a {@link SourceDialog}.
 */
public enum SourceOptions {
    /**
     * The plain modal dialog shell.
     */
    NONE(SWT.NONE),
    /**
     * A dialog shell without title bar buttons other than close.
     */
    NO_TRIM(SWT.NO_TRIM);

    private final int style;

    SourceOptions(int style) {
        this.style = style;
    }

    /**
     * Bits ORed into the dialog's shell style; NONE adds none, as SWT.NONE is 0.
     */
    int getStyle() {
        return style;
    }
}
