package utils.sqlexport.mongomappings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.utils.document.DocumentField;
import t3.utils.sqlexport.model.Column;
import t3.utils.sqlexport.model.SqlStatement;

/**
 * How the rows of a relationship's table get their primary key: from a counter
 * ({@link AutoIncrementMapping}) or from the column of another field ({@link ReferenceMapping}).
 * A strategy is attached to the relationship it serves.
 */
public abstract class PrimaryKeyStrategy extends MappingNode {

    /** The name of a counter key column, made unique within its table. */
    private static final String KEY_COLUMN_NAME = "id";

    protected PrimaryKeyStrategy() {
        super();
    }

    protected PrimaryKeyStrategy(PrimaryKeyStrategy toCopy) {
        super(toCopy);
    }

    /**
     * @return A copy of the same kind, not attached to any relationship
     */
    public abstract PrimaryKeyStrategy copyStrategy();

    /**
     * Attaches the strategy to the relationship whose table it keys; null detaches it.
     */
    public void setMapping(RelationalMapping mapping) {
        setParent(mapping);
    }

    /**
     * @return The key column of the relationship's table
     */
    public Column getReferencedNode() {
        return getCounterColumn();
    }

    /**
     * @return The column that a counter fills, null for strategies without a counter
     */
    public Column getCounterColumn() {
        return null;
    }

    /**
     * Marks the key columns this strategy takes from other mappings.
     */
    protected abstract void collectReferenced(List dest);

    protected String getColumnName() {
        return KEY_COLUMN_NAME;
    }

    @Override
    protected void onBind() {
    }

    /**
     * Bound while its relationship is bound and still uses this strategy.
     */
    @Override
    public boolean isBound() {
        // Replacing a relationship's strategy unbinds the old one even though it keeps its parent.
        RelationalMapping relationship = (RelationalMapping) getParent();
        return relationship != null && relationship.isBound() && relationship.getLink() == this;
    }

    @Override
    public MongoMapping getRootNode() {
        RelationalMapping relationship = (RelationalMapping) getParent();
        return relationship == null ? null : relationship.getRootNode();
    }

    /**
     * Unbound strategies yield an empty statement.
     */
    @Override
    public SqlStatement execute(SqlRecordSession session, DocumentField value) {
        return isBound() ? executeBound(session, value) : SqlStatement.empty();
    }

    @Override
    protected Map toMap() {
        return new HashMap();
    }

    /**
     * Nothing of the common state is stored; the kinds read their own keys.
     */
    @Override
    protected void fromMap(Map values) {
    }

    /**
     * Restores a strategy as {@link #toMap} of its kind stored it, attached to the relationship.
     */
    public static PrimaryKeyStrategy create(RelationalMapping relationship, Map values) {
        String type = (String) values.get("type");
        if (ReferenceMapping.REFERENCE_TYPE.equals(type)) {
            return ReferenceMapping.create(relationship, values);
        }
        return AutoIncrementMapping.fromMap(relationship, values);
    }
}
