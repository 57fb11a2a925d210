package t3.utils.gui.messages;

import org.eclipse.swt.SWT;

/**
 * The kind of a message shown in a dialog, with the SWT icon id the dialog shows for it.
 */
public enum MessageType {
    /**
     * The id is meant for Display.getSystemImage, which owns the image.
     */
    INFORMATION(SWT.ICON_INFORMATION);

    /** The SWT icon id, e.g. {@link SWT#ICON_INFORMATION}. */
    public final int imageID;

    MessageType(int imageID) {
        this.imageID = imageID;
    }
}
