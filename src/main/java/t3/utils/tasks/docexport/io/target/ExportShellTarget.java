package t3.utils.tasks.docexport.io.target;

import java.io.StringWriter;
import java.io.Writer;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Shell;

import t3.utils.swt.UiThread;

/**
 * An export into the application's clipboard: the text is collected and put on the clipboard of
 * the shell's display when the writer is closed.
 */
public class ExportShellTarget implements ExportTarget {

    private final Shell shell;

    public ExportShellTarget(Shell shell) {
        this.shell = shell;
    }

    @Override
    public Writer openWriter() {
        // Nothing reaches the clipboard until the writer is closed; writing only fills the buffer.
        return new StringWriter() {
            @Override
            public void close() {
                String text = toString();
                // The SWT clipboard must be created and used on the display's UI thread.
                UiThread.syncExec(() -> {
                    Clipboard clipboard = new Clipboard(shell.getDisplay());
                    try {
                        clipboard.setContents(new Object[] {text}, new Transfer[] {TextTransfer.getInstance()});
                    } finally {
                        // Disposed even when setting the contents fails, since the clipboard holds
                        // native resources.
                        clipboard.dispose();
                    }
                });
            }
        };
    }

    @Override
    public String describe() {
        return "Clipboard";
    }
}
