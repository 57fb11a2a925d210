package utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;

import app.utils.document.DocumentField;
import t3.utils.sqlexport.model.SqlStatement;

/**
 * {@link RelationshipType#EMBED}: the object's fields become columns of the table of the mapping
 * above it, so the relationship adds no table, key or row of its own.
 */
public class EmbedRelationship extends AbstractMapping implements RelationshipMapping {

    public EmbedRelationship() {
        super();
    }

    public EmbedRelationship(EmbedRelationship toCopy) {
        super(toCopy);
    }

    public EmbedRelationship copy() {
        return new EmbedRelationship(this);
    }

    @Override
    public boolean isEmbedding() {
        return false;
    }

    /**
     * Takes the table of the mapping above.
     */
    @Override
    public void collectRows(List rows) {
        if (isBound()) {
            resolveTable(rows);
        }
    }

    /**
     * The fields write their own cells into the shared row.
     */
    @Override
    protected SqlStatement executeBound(SqlRecordSession session, DocumentField value) {
        return SqlStatement.empty();
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("type", RelationshipType.EMBED.name());
        return map;
    }

    public static EmbedRelationship create(MongoMapping parent, Map values) {
        return (EmbedRelationship) populate(parent, new EmbedRelationship(), values);
    }

    @Override
    public RelationalMapping copyMapping() {
        return copy();
    }

    @Override
    public MappingTreeNode copyNode() {
        return copy();
    }
}
