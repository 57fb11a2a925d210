/*
 * Checker for an object-fields table root that keeps a reference to its owner and reports every
 * mapping as valid.
 */
package utils.sqlexport.mongomappings;

class TableRootChecker extends MappingChecker {
    final ObjectFieldsMapping owner;
    TableRootChecker(ObjectFieldsMapping owner, ObjectFieldsMapping root) {
        super(root);
        this.owner = owner;
    }

    @Override
    protected CheckResult checkConflict(MongoMapping existingMapping, MongoMapping mapping) {
        return VALID;
    }
}
