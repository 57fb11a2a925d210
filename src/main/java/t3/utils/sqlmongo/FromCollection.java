package t3.utils.sqlmongo;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.math3.util.Pair;

/**
 * A collection in the FROM clause or a JOIN: its name, alias, how it joins and the ON condition.
 * In a multi-table query each collection's documents sit under its document key (the alias, or
 * the name), so its fields are written key.field.
 */
public class FromCollection extends Expression {

    private final String alias;
    private final JoinType joinType;
    private Operation condition;

    public FromCollection(String name, String alias, JoinType joinType) {
        super(name);
        this.alias = alias;
        this.joinType = joinType;
    }

    public String getName() {
        return (String) getValue();
    }

    public String getAlias() {
        return alias;
    }

    public JoinType getJoinType() {
        return joinType;
    }

    public Operation getCondition() {
        return condition;
    }

    public void setCondition(Operation condition) {
        this.condition = condition;
    }

    public String getDocumentKey() {
        return alias != null ? alias : getName();
    }

    /** The field as seen in the joined documents: key.field. */
    public String qualify(String field) {
        return getDocumentKey() + "." + field;
    }

    /**
     * The two fields of the ON equality: first the one of this collection, then the one of the
     * collections before it.
     */
    public Pair getJoinFields() {
        Set fields = new HashSet();
        collectFields(fields);
        Identifier foreign = null;
        Identifier local = null;
        for (Object o : fields) {
            Identifier id = (Identifier) o;
            if (id.getName().startsWith(getDocumentKey() + ".") && foreign == null) {
                foreign = id;
            } else {
                local = id;
            }
        }
        if (foreign == null || local == null) {
            throw new IllegalArgumentException(joinType + " JOIN " + getName()
                    + " must compare a field of " + getDocumentKey() + " with a field of another collection");
        }
        return new Pair(foreign, local);
    }

    /** Adds the fields named in the ON condition. */
    public void collectFields(Set fields) {
        if (condition == null) {
            return;
        }
        new NodeVisitor() {
            @Override
            void visitIdentifier(Identifier identifier) {
                fields.add(identifier);
            }

            @Override
            void visitEntry(OperationKey keyNode, Expression valueExpression) {
                if (keyNode instanceof FieldKey && ((FieldKey) keyNode).getExpression() instanceof Identifier) {
                    fields.add(((FieldKey) keyNode).getIdentifier());
                }
                valueExpression.accept(this);
            }
        }.visit(condition);
    }

    @Override
    public void accept(NodeVisitor visitor) {
        // A collection holds no values to visit; its ON condition is checked by JoinClause.
    }

    @Override
    public String toString() {
        return (joinType == JoinType.CROSS ? "" : joinType + " JOIN ") + getName()
                + (alias != null ? " " + alias : "");
    }
}
