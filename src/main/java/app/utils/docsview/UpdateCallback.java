package app.utils.docsview;

import java.util.function.BiConsumer;
import java.util.function.Function;

import t3.utils.mongo.tasks.ResultHandler;

/**
 * Completion of an update typed by the user: the consumer gets the formatted number of changed
 * documents, or the error.
 */
class UpdateCallback extends ResultHandler {

    final DocsViewControllerMongo owner;
    final BiConsumer callback;
    final Function formatter;

    UpdateCallback(DocsViewControllerMongo owner, BiConsumer callback, Function formatter) {
        this.owner = owner;
        this.callback = callback;
        this.formatter = formatter;
    }

    @Override
    public void run() {
        // Exactly one argument is non-null: (null, error) on failure, or (formatted count, null)
        // on success.
        if (hasError()) {
            callback.accept(null, getError());
        } else {
            // progress is passed as a Long. For example, 3 modified documents give
            // formatter.apply(3L).
            callback.accept(formatter.apply(Long.valueOf(progress)), null);
        }
    }
}
