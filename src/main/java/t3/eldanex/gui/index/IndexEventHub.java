/*
 * Holds a single, lazily created IndexEventHub for the whole application; index code fires events
 * such as TIMESERIES_INDEX_MODIFIED on it, using behaviour inherited from ExportJob.
 */
package t3.eldanex.gui.index;

import t3.eldanex.gui.sqlmapping.ExportJob;

public class IndexEventHub extends ExportJob {

    private static IndexEventHub instance;

    private IndexEventHub() {
    }

    public static IndexEventHub getInstance() {
        if (instance == null) {
            instance = new IndexEventHub();
        }
        return instance;
    }

}
