/*
 * On selection, hands the content of the tab item it was built for to the main window's
 * openContent.
 */
package t3.utils.ar.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;

class TabOpenListener extends SelectionAdapter
{
    final ContentTabItem content;
    final TabListenerOwner owner;

    TabOpenListener(final TabListenerOwner owner, final ContentTabItem content)
    {
        super();
        this.owner = owner;
        this.content = content;
    }

    /**
     * Invokes when action has performed.
     *
     * @param e the selection event
     */
    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        // The content is read when the selection happens, so a tab whose content was replaced
        // after this listener was made opens its current content.
        AppWindow.getInstance().openContent(content.getContent());
    }
}
