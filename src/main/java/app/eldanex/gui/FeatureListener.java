package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.tasks.ScheduledTask;

/**
 * Collection > Mask Collection/View, Reschema...: opens a new task of the item's kind on the
 * navigator's selection.
 */
class FeatureListener extends SelectionAdapter {

    final MainMenuBuilder owner;
    final ScheduledTask task;

    FeatureListener(MainMenuBuilder owner, ScheduledTask task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Every selection opens the task passed to the constructor; the event itself is never
        // read.
        owner.appWindow.openTask(task);
    }
}
