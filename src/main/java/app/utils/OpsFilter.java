package app.utils;

import org.bson.Document;

/**
 * Criteria on the fields of a current operation (op, ns, secs_running ...) that select which
 * operations are listed; none selects all.
 */
public class OpsFilter {

    private final Document criteria;

    public OpsFilter(Document criteria) {
        // A null argument becomes empty criteria, which select all operations.
        this.criteria = criteria == null ? new Document() : criteria;
    }

    /**
     * The criteria as they are added to the currentOp command.
     */
    public Document toDocument() {
        // A new top-level document on each call, so fields added to it for the command leave the
        // criteria unchanged; nested values are shared.
        return new Document(criteria);
    }
}
