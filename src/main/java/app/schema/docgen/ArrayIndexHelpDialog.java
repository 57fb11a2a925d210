/*
 * Small tool-style popup that explains the per-index array analysis option in wrapped text on the
 * system info background colour. Callers build it, optionally call setPosition, then call show. A
 * DisposeOnFocusLost listener is attached to the shell's focus events.
 */
package app.schema.docgen;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

public class ArrayIndexHelpDialog {
    final Shell shell;

    public ArrayIndexHelpDialog(Shell parent) {
        // TOOL gives a small-titled utility window and CLOSE adds a close control.
        shell = new Shell(parent, SWT.TOOL | SWT.CLOSE);
        shell.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        shell.setLayout(LayoutFactory.defaultGrid().columns(1).equalWidth(false).build());
        // Width and height go through UiThread conversions rather than being used as raw pixel
        // counts.
        shell.setSize(UiThread.convertWidth(300), UiThread.convertHeight(250));

        Label textLabel = new Label(shell, SWT.WRAP);
        textLabel.setText("For an array field, the default analysis will summarize all of the field's array " +
              "elements across all documents into one result node.\n\n" +
              "Select this option if you also want to generate analysis results for array elements on a per-" +
              "index basis across documents:\ni.e. always compare all found field[0] instances across all " +
              "documents, all found field[1] instances, etc.\n\n(This option may need significantly more memory)");
        // Grabbing both directions lets the wrapped text fill the shell, so the label re-wraps to
        // the shell width.
        textLabel.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());

        shell.addFocusListener(new DisposeOnFocusLost(this));
    }

    /**
     * Call before show so the popup appears at the chosen place.
     */
    public void setPosition(int x, int y) {
        shell.setLocation(x, y);
    }

    public void show() {
        // The shell must be visible before setFocus, otherwise it cannot take focus.
        shell.setVisible(true);
        shell.setFocus();
    }
}
