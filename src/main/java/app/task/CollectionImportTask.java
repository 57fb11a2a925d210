package app.task;

import t3.utils.state.AbstractQueryBuilder;

/**
 * Typed value carrying a MongoCollectionImportTask under the type name "CollectionImportTask".
 */
class CollectionImportTask extends AbstractQueryBuilder {
    final MongoCollectionImportTask importer;

    CollectionImportTask(MongoCollectionImportTask importer) {
        this.importer = importer;
    }

    @Override
    public String getType() {
        return "CollectionImportTask";
    }
}
