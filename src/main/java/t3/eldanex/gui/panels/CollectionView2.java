/*
 * Selection listener that runs the action given at construction on every selection event, keeping
 * the related text item alongside it.
 */
package t3.eldanex.gui.panels;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollectionView2 extends SelectionAdapter
{
    final TextItem item;
    final Runnable action;

    CollectionView2(TextItem item, Runnable action)
    {
        this.item = item;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        action.run();
    }
}
