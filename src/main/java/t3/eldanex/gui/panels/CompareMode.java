package t3.eldanex.gui.panels;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;

class CompareMode extends SelectionAdapter
{
    final CsvOptionsPanel owner;

    CompareMode(CsvOptionsPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {

        // Help button handler: switches the main window to the My Resources tab.
        AppWindow.getInstance().openMyResourcesTab();

    }
}
