package t3.eldanex.gui.index;

import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.eldanex.gui.index.model.IndexOperation;
import t3.eldanex.gui.index2.Index;
import t3.utils.codec.task.ServerTaskCallback;

/**
 * Runs after an index was created (or dropped and created again): the new index joins the
 * navigator and the list, or, when the build failed, the index is kept to be edited again.
 */
class CreateIndexCallback extends ServerTaskCallback {

    final IndexManagerTab owner;
    final Index index;
    final String indexName;
    final boolean isEdit;
    final String previousIndexName;

    CreateIndexCallback(IndexManagerTab owner, Index index, String indexName, boolean isEdit, String previousIndexName) {
        this.owner = owner;
        this.index = index;
        this.indexName = indexName;
        this.isEdit = isEdit;
        this.previousIndexName = previousIndexName;
    }

    @Override
    public void run() {
        if (owner.isDisposed()) {
            return;
        }
        if (hasFailed()) {
            owner.statusBar.setStatus("The index could not be built", IndexStatus.FAILED);
            owner.onHideIndexError(getError(), index);
            return;
        }
        index.setName(indexName);
        // An index created without a name got one derived from its keys; the navigator shows it.
        if (index.getIndexInfo().getName() == null) {
            Document2 description = index.getIndexInfo().getDocument();
            description.add(new DocumentField(description, "name", FieldType.STRING, indexName));
        }
        // An edit replaces the navigator's node of the index under its previous name.
        owner.buildIndex(index, isEdit ? IndexOperation.DROP_AND_RECREATE : IndexOperation.ADD,
                isEdit ? previousIndexName : indexName);
    }
}
