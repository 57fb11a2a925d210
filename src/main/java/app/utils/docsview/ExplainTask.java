package app.utils.docsview;

import org.pmw.tinylog.Logger;

import t3.utils.mongoquery.PageRequest;
import t3.utils.explain.ExplainVerbosity;
import t3.utils.explain.ExplainPlan;
import t3.utils.y.async.AbstractTask;

/**
 * execute() returns nothing, so the result is passed out through slot 0 of the caller's array.
 * query holds the verbosity and collection the page request.
 */
class ExplainTask extends AbstractTask {
    final ExplainVerbosity query;
    final PageRequest collection;
    final ExplainPlan[] explainResults;
    final DocsViewControllerMongo owner;
    ExplainTask(DocsViewControllerMongo owner, ExplainVerbosity query, PageRequest collection, ExplainPlan[] explainResults) {
        this.owner = owner;
        this.query = query;
        this.collection = collection;
        this.explainResults = explainResults;
    }

    @Override
    public void execute() {
        Logger.debug(String.format(">>> running explain(%s) for %s", this.query, this.collection));
        // The array must have at least one slot; the caller reads slot 0 once the task has run.
        explainResults[0] = collection.explain(query);
        Logger.debug("<<< returned explain" + "\n" + explainResults[0].toText());
    }
}
