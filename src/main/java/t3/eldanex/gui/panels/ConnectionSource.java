/*
 * SWT composite that carries an export options controller and the JFace window it belongs to, so
 * code built inside it can reach both; getWindow returns the constructor's window.
 */
package t3.eldanex.gui.panels;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

public class ConnectionSource extends Composite
{
    private final Window window;
    final ExportOptionsController controller;

    public ConnectionSource(ExportOptionsController controller, Composite parent, int style, Window window)
    {
        super(parent, style);
        this.controller = controller;
        this.window = window;
    }

    public Window getWindow()
    {
        return window;
    }
}
