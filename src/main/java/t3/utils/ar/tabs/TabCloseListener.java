package t3.utils.ar.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.TabActions;

/**
 * Closes the tab as its close button does, only if TabActions allows it; otherwise the click is
 * ignored.
 */
class TabCloseListener extends SelectionAdapter
{
    final ContentTabItem content;
    final TabListenerOwner owner;

    TabCloseListener(final TabListenerOwner owner, final ContentTabItem content)
    {
        super();
        this.owner = owner;
        this.content = content;
    }

    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        if (!TabActions.canClose(content)) {
            return;
        }
        content.close(false);
    }
}
