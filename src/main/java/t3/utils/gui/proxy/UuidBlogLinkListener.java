package t3.utils.gui.proxy;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * Opens the UUID best practices article that the link points to in the browser.
 */
class UuidBlogLinkListener extends SelectionAdapter {

    final UuidEncodingPage page;

    UuidBlogLinkListener(UuidEncodingPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // e.text holds the selected link's target, which the system opens with its default
        // program.
        Program.launch(e.text);
    }
}
