package app.task;

import t3.utils.state.AbstractQueryBuilder;

/**
 * Typed value carrying a TaskContext under the type name "CollectionImportTask".
 */
class CollectionImportTask extends AbstractQueryBuilder {
    final TaskContext importer;

    CollectionImportTask(TaskContext importer) {
        this.importer = importer;
    }

    @Override
    public String getType() {
        return "CollectionImportTask";
    }
}
