package t3.utils.docexport;

import app.utils.NamedThread;
import app.utils.docsview.OperationLogger;

/**
 * Checks JSON content in the background before it is used: the number of documents found, a
 * cancel or the parse error is written to the operation log of the documents view that asked,
 * unless that view has moved on to another session meanwhile.
 */
class JsonContentChecker {

    /**
     * Starts the check and returns it, so it can be cancelled or its progress read.
     */
    JsonValidator validate(String jsonContent, OperationLogger operation) {
        JsonValidator validator = new JsonValidator(jsonContent);
        validator.setListener(new ValidationCallback(this, operation, operation.getSession()));
        new NamedThread(validator, "Validate JSON").start();
        return validator;
    }
}
