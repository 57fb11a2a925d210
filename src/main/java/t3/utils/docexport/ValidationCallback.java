/*
 * Reports JSON validation outcomes to an operation logger, but only while the logger's current
 * session still matches the view state captured at construction; otherwise the outcome is dropped.
 * A result is logged as info with its document count. Cancellation and errors are logged as errors
 * under the same "Validate JSON" title.
 */
package t3.utils.docexport;

import app.utils.docsview.DocumentsViewState;
import app.utils.docsview.OperationLogger;

/**
 * Callback handler for validation results
 */
class ValidationCallback implements ValidationListener {
    
    final OperationLogger operation;
    final DocumentsViewState context;
    final JsonContentChecker parser;

    ValidationCallback(JsonContentChecker parser, OperationLogger operation, DocumentsViewState context) {

        this.parser = parser;
        this.operation = operation;
        this.context = context;
    }

    @Override
    public void onResult(ValidationResult result) {
        // Check if operation is still current
        if (!operation.isCurrentSession(context)) {
            return;
        }

        // E.g. a count of 42 logs "42 documents validated".
        operation.info("Validate JSON", 
            result.getDocumentCount() + " documents validated");
    }

    @Override
    public void onCancelled() {
        // Check if operation is still current
        if (!operation.isCurrentSession(context)) {
            return;
        }

        operation.error("Validate JSON", 
            new Exception("Validation cancelled"));
    }

    @Override
    public void onError(Throwable throwable) {
        // Check if operation is still current
        if (!operation.isCurrentSession(context)) {
            return;
        }

        operation.error("Validate JSON", throwable);
    }
}
