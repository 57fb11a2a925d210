/*
 * Runs an explain at the given verbosity for one page request as an async task, logging the
 * request beforehand and the plan's text afterwards.
 */
package app.utils.docsview;

import org.pmw.tinylog.Logger;

import t3.utils.mongoquery.PageRequest;
import t3.utils.explain.ExplainVerbosity;
import t3.utils.explain.ExplainPlan;
import t3.utils.y.async.AbstractTask;

/**
 * execute() returns nothing, so the result is passed out through slot 0 of the caller's array.
 */
class ExplainTask extends AbstractTask {
    final ExplainVerbosity verbosity;
    final PageRequest page;
    /**
     * Caller-owned array with at least one slot. The caller should read slot 0 only after execute
     * has finished.
     */
    final ExplainPlan[] explainResults;
    final DocsViewControllerMongo owner;
    ExplainTask(DocsViewControllerMongo owner, ExplainVerbosity verbosity, PageRequest page, ExplainPlan[] explainResults) {
        this.owner = owner;
        this.verbosity = verbosity;
        this.page = page;
        this.explainResults = explainResults;
    }

    @Override
    public void execute() {
        Logger.debug(String.format(">>> running explain(%s) for %s", this.verbosity, this.page));
        explainResults[0] = page.explain(verbosity);
        Logger.debug("<<< returned explain" + "\n" + explainResults[0].toText());
    }
}
