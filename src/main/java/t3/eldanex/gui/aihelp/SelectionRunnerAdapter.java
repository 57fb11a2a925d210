package t3.eldanex.gui.aihelp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A {@link SelectionAdapter} that executes a given action (typically a
 * method reference) when a widget selection occurs.
 */
class SelectionRunnerAdapter extends SelectionAdapter
{
    final Runnable action;
    final QuestionPanel panel;


    SelectionRunnerAdapter(QuestionPanel panel, Runnable action_)
    {
        // panel is stored but never read; only action is used on selection.
        this.panel= panel;
        this.action = action_;
    }


    @Override
    public void widgetSelected(SelectionEvent e)
    {
        action.run();
    }
}
