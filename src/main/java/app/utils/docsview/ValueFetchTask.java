package app.utils.docsview;

import t3.utils.y.async.AbstractTask;
import t3.utils.mongoquery.PageRequest;

/**
 * Stores the supplier's value in the first slot of the result array.
 */
class ValueFetchTask extends AbstractTask {

    final PageRequest supplier;
    
    final long[] result;

    final DocsViewControllerMongo owner;
    
    ValueFetchTask(DocsViewControllerMongo owner, long[] result, PageRequest supplier) {
        this.owner = owner;
        this.result = result;
        this.supplier = supplier;
    }

    @Override
    public void execute() {
        // Only slot 0 is written, so result must have at least one element.
        result[0] = supplier.count();
    }
}
