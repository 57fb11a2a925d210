/*
 * Selection listener that opens the aggregation editor in the owner's app window, passing the
 * SHELL_MENU constant.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShellMenuListener extends SelectionAdapter
{
    final MainMenuBuilder owner;

    ShellMenuListener(MainMenuBuilder owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        owner.appWindow.openAggregationEditor(MainMenuBuilder.SHELL_MENU);
    }
}
