/*
 * When a tab is selected, calls runDeferred on its ContentTabItem; selections of other widgets, or
 * of items already disposed, are ignored.
 */
package t3.utils.ar.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Widget;

import t3.utils.swt.UiThread;

class TabSelectListener extends SelectionAdapter
{
    final EditorContainer controller;

    TabSelectListener(final EditorContainer controller)
    {
        super();
        this.controller = controller;
    }

    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        // e.item is the tab being selected, not the folder that sent the event.
        final Widget widget = e.item;
        if (widget instanceof ContentTabItem) {
            if (!UiThread.isDisposed(widget)) {
                final ContentTabItem tabItem = (ContentTabItem)widget;
                tabItem.runDeferred();
            }
        }
    }
}
