/*
 * Checker for a schema root that keeps a reference to its owner and reports every mapping as
 * valid.
 */
package utils.sqlexport.mongomappings;

class SchemaRootChecker extends MappingChecker {
    final DatabaseSchemaMapping owner;
    SchemaRootChecker(DatabaseSchemaMapping owner, DatabaseSchemaMapping root) {
        super(root);
        this.owner = owner;
    }

    @Override
    protected CheckResult checkConflict(MongoMapping existingMapping, MongoMapping mapping) {
        return VALID;
    }
}
