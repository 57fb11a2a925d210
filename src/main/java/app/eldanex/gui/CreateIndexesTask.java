/*
 * Background task that opens the given CollectionWriter, creates the listed indexes with it, and
 * then closes it.
 */
package app.eldanex.gui;

import java.util.List;

import t3.utils.docexport.tasks.AbstractTask;
import t3.utils.docexport.collection.CollectionWriter;

class CreateIndexesTask extends AbstractTask {
    final CollectionWriter exporter;
    final List items;
    final AppWindow dialog;

    CreateIndexesTask(AppWindow dialog, CollectionWriter exporter, List items) {
        this.dialog = dialog;
        this.exporter = exporter;
        this.items = items;
    }

    @Override
    public void run() {
        try {
            this.exporter.open();
            this.exporter.createIndexes(this.items);
        } finally {
            this.exporter.close();
        }

    }
}
