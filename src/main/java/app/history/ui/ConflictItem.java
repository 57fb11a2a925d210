/*
 * Pairs an action record with its conflict state, which starts NOT_DEFINED and can be changed
 * through the public field.
 */
package app.history.ui;

import app.sync.model.ActionRecord;

public class ConflictItem {
    public final ActionRecord document;
    public ConflictState state;
    final CollectionHistoryTab page;

    public ConflictItem(CollectionHistoryTab page, ActionRecord document) {
        this.page = page;
        this.state = ConflictState.NOT_DEFINED;
        this.document = document;
    }
}
