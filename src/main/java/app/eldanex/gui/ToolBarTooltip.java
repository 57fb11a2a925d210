package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The tooltip of a global toolbar button: a small window below the pointer with the tool's
 * description; a disabled tool's text is shown greyed.
 */
public class ToolBarTooltip {

    private final Shell shell;

    public ToolBarTooltip(Point location, Shell parent, String text, boolean disabled) {
        // Stays above other windows, takes no taskbar entry and never takes the focus from the
        // window being worked in.
        shell = new Shell(parent, SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);
        shell.setLayout(new FillLayout());
        ContainerComposite content = new ContainerComposite(this, shell, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 6;
        layout.marginHeight = 4;
        content.setLayout(layout);
        Display display = shell.getDisplay();
        content.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        Label label = new Label(content, SWT.WRAP);
        label.setText(text);
        label.setBackground(content.getBackground());
        // A disabled tool's text is dark grey rather than the system's tooltip colour.
        label.setForeground(display.getSystemColor(disabled ? SWT.COLOR_DARK_GRAY : SWT.COLOR_INFO_FOREGROUND));
        // Packed before it is placed, so the window takes the size of the wrapped text.
        shell.pack();
        // The location is in display coordinates. 20 pixels down keeps the window clear of the
        // pointer, for example a pointer at (300, 40) puts it at (300, 60).
        shell.setLocation(location.x, location.y + 20);
        shell.setVisible(true);
    }

    public void dispose() {
        // Safe to call twice: a tooltip already gone is left as it is.
        if (!shell.isDisposed()) {
            shell.dispose();
        }
    }
}
