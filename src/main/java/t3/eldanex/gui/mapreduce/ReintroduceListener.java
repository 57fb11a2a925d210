package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * An edit of the reduce function: a reduce stage that was left out of the job is taken into it
 * again, since the user is working on it.
 */
class ReintroduceListener implements ModifyListener {
    final ReduceFunctionTab tab;

    ReintroduceListener(ReduceFunctionTab tab) {
        this.tab = tab;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        // Only a stage that was left out is put back; edits to a stage already in the job change
        // nothing here.
        if (!tab.isUsedInJob()) {
            tab.setUsedInJob(true);
        }
    }
}
