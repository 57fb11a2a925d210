package t3.utils.editor.completion.model;

import java.util.List;

import app.utils.HelpEntry;

/**
 * Settings of script completion: the operators offered in query documents.
 */
public class CompletionConfig {

    /**
     * Stored as passed, not copied, so later changes to the caller's list show through here.
     */
    private final List<HelpEntry> operators;

    public CompletionConfig(List<HelpEntry> operators) {
        this.operators = operators;
    }

    public List<HelpEntry> getOperators() {
        return operators;
    }
}
