package app.utils.docsview;

import org.pmw.tinylog.Logger;

import t3.utils.y.async.AbstractTask;

/**
 * Base for operations that must not run while the view is read-only.
 *
 */
abstract class ReadOnlyGuardedOperation extends AbstractTask {

    final DocsViewControllerMongo owner;

    ReadOnlyGuardedOperation(DocsViewControllerMongo owner) {
        this.owner = owner;
    }

    /**
     * Guard against running a write operation when the view is read only.
     *
     * @throws DocsViewException if the view is read-only
     */
    @Override
    protected void beforeRun() throws DocsViewException {
        if (owner.isReadOnly()) {
            Logger.debug("Operation blocked due to read-only status");
            throw new DocsViewException("View has been set to read-only");
        }
    }
}
