package t3.utils.sqlmongo;

/**
 * Checks that every field an expression names belongs to a collection of the query; in a
 * multi-table query a field must be written key.field.
 */
class Escaper extends NodeVisitor {

    private final QueryModel model;

    Escaper(QueryModel model) {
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
    void visitEntry(BinaryNode keyNode, Expression valueExpression) {
        // The default walk visits only values; field keys are checked here too, including
        // aggregate keys through visitAggregate.
        if (keyNode instanceof BinaryExpr) {
            ((BinaryExpr) keyNode).getExpression().accept(this);
        }
        valueExpression.accept(this);
    }
}
