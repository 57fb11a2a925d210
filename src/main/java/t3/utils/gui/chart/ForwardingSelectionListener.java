/*
 * SWT selection listener built with a TooltipHelper owner; selections go only to
 * SelectionAdapter's default handling.
 */
package t3.utils.gui.chart;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ForwardingSelectionListener extends SelectionAdapter
{
    final TooltipHelper owner;

    ForwardingSelectionListener(TooltipHelper owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        super.widgetSelected(e);
    }
}
