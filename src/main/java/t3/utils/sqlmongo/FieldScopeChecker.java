package t3.utils.sqlmongo;

/**
 * Checks that every field an expression names belongs to a collection of the query; in a
 * multi-table query a field must be written key.field.
 */
class FieldScopeChecker extends NodeVisitor {

    private final QueryModel model;

    FieldScopeChecker(QueryModel model) {
        this.model = model;
    }

    @Override
    void visitIdentifier(Identifier identifier) {
        if (!model.referencesTable(identifier.getName())) {
            throw new IllegalArgumentException("field " + identifier.getName()
                    + " must be prefixed with the collection it belongs to, e.g. o." + identifier.getName());
        }
    }

    @Override
    void visitAggregate(AggregateFunction function) {
        if (function.getArgument() != null) {
            visitIdentifier(function.getArgument());
        }
    }

    @Override
    void visitEntry(OperationKey keyNode, Expression valueExpression) {
        if (keyNode instanceof FieldKey) {
            ((FieldKey) keyNode).getExpression().accept(this);
        }
        valueExpression.accept(this);
    }
}
