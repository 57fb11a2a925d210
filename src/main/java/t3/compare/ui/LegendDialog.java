package t3.compare.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Explains the colours of a comparison view: one swatch and its meaning per diff mode.
 */
public class LegendDialog extends Dialog {

    private final String title;
    private final DiffMode[] modes;

    /**
     * Modes are shown in the order given. Passing none leaves the area empty.
     */
    public LegendDialog(Shell parent, String title, DiffMode... modes) {
        super(parent);
        this.title = title;
        this.modes = modes;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // Two columns, so each mode takes one row: its swatch, then its label.
        area.setLayout(new GridLayout(2, false));
        for (DiffMode mode : modes) {
            Label swatch = new Label(area, SWT.BORDER);
            // Each swatch is a fixed 24 by 16 pixels, coloured only by its background.
            swatch.setLayoutData(new GridData(24, 16));
            // A Color holds a system resource, so each swatch gets its own and frees it when the
            // swatch is disposed.
            Color color = new Color(swatch.getDisplay(), mode.getColor());
            swatch.setBackground(color);
            swatch.addDisposeListener(e -> color.dispose());
            new Label(area, SWT.NONE).setText(mode.getLabel());
        }
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Only a Close button is offered. It carries the OK id, so closing that way returns OK.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }
}
