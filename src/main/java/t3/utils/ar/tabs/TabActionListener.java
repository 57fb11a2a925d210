package t3.utils.ar.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards a selection on its tab to the controller's splitTab with the orientation SWT.VERTICAL.
 */
class TabActionListener extends SelectionAdapter
{
    final ContentTabItem content;
    final TabListenerOwner owner;

    TabActionListener(
        final TabListenerOwner owner, final ContentTabItem content)
    {
        super();
        this.owner = owner;
        this.content = content;
    }

    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        owner.controller.splitTab(content, SWT.VERTICAL);
    }
}
