package app.task;

import t3.utils.serialization.TypedObject;

/**
 * Serializer wrapper that tags a saved archive import task with its type name.
 */
class BsonArchiveImportTaskType extends TypedObject {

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
