/*
 * Opens the application window's My Resources tab when the help toolbar item is selected, through
 * the AppWindow instance.
 */
package t3.eldanex.gui.panels;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;

class TutorialListener extends SelectionAdapter
{
    final ResourcesPanel owner;

    TutorialListener(ResourcesPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {

        AppWindow.getInstance().openMyResourcesTab();

    }
}
