/*
 * Serializer object for an archive import task: it keeps the task and reports the same type string
 * as the task's TYPE constant.
 */
package app.task;

import t3.utils.state.AbstractQueryBuilder;

class BsonArchiveImportTaskType extends AbstractQueryBuilder {

    final BsonArchiveImportTask task;

    BsonArchiveImportTaskType(BsonArchiveImportTask task) {
        super();
        this.task = task;
    }

    @Override
    public String getType() {
        return "BSONArchiveImportTask";
    }

}
