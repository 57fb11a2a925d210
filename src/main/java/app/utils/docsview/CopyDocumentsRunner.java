package app.utils.docsview;

import t3.utils.mongo.importing.ImportTask;
import t3.utils.y.async.AbstractTask;

/**
 * Runs a copy between the sides of a comparison as a task; the progress is the number copied.
 */
class CopyDocumentsRunner extends AbstractTask {

    final DocsViewControllerMongo owner;
    final ImportTask task;

    CopyDocumentsRunner(DocsViewControllerMongo owner, ImportTask task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void execute() {
        task.run();
        // Read after run returns, so progress counts the copied documents; skipped ones are not
        // included.
        progress = task.getCopiedCount();
    }
}
