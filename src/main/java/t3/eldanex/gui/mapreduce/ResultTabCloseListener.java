package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;

/**
 * A result tab was closed: once it is gone, the export action follows the remaining results.
 */
class ResultTabCloseListener extends CTabFolder2Adapter {
    final MapReduceTab owner;

    ResultTabCloseListener(MapReduceTab owner) {
        this.owner = owner;
    }

    @Override
    public void close(CTabFolderEvent event) {
        owner.getDisplay().asyncExec(() -> {
            if (!owner.isDisposed()) {
                owner.refreshState();
            }
        });
    }
}
