/*
 * Selection listener that opens the target's location with the program the desktop associates with
 * it, through SWT's Program.launch.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.AppInfo2;

class LaunchListener extends SelectionAdapter
{
    final AppInfo2 target;
    final MainMenuBuilder owner;

    LaunchListener(MainMenuBuilder owner, AppInfo2 target)
    {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        Program.launch(target.getLocation());
    }
}
