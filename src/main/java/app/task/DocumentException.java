package app.task;

import t3.utils.state.AbstractQueryBuilder;

/**
 * The saved state of a BSON folder import task's tab, holding the task.
 */
class DocumentException extends AbstractQueryBuilder {

    final BsonFolderImportTask task;

    DocumentException(BsonFolderImportTask task) {
        this.task = task;
        // The task's whole map is saved under "bsonFolderImportTaskMap", so the tab state carries
        // its settings.
        put("bsonFolderImportTaskMap", task.toMap());
    }

    @Override
    public String getType() {
        return "BSONFolderImportTask";
    }
}
