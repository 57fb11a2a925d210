package utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import app.utils.document.DocumentField;
import t3.utils.sqlexport.model.CellValue;
import t3.utils.sqlexport.model.Column;
import t3.utils.sqlexport.model.SqlStatement;
import t3.utils.sqlexport.model.SqlTable;

/**
 * {@link RelationshipType#LINK_ON_CHILD}: the field gets a table of its own, whose rows carry a
 * foreign key to the row of the parent's table they belong to (e.g. one row per array element,
 * each pointing to its document's row).
 */
public class LinkOnChildRelationship extends AbstractMapping implements RelationshipMapping, LinkRelationshipMapping {

    private String foreignKeyName;
    private Column foreignKey;
    private Column parentKey;

    public LinkOnChildRelationship() {
        super();
    }

    /**
     * The key columns are not copied; collectRows rebuilds them.
     */
    public LinkOnChildRelationship(LinkOnChildRelationship toCopy) {
        super(toCopy);
        foreignKeyName = toCopy.foreignKeyName;
    }

    public LinkOnChildRelationship copy() {
        return new LinkOnChildRelationship(this);
    }

    @Override
    public boolean isEmbedding() {
        return true;
    }

    @Override
    protected void onBind() {
        super.onBind();
        foreignKeyName = defaultForeignKeyName();
    }

    public String getForeignKeyName() {
        return foreignKeyName;
    }

    /**
     * A blank name reverts to the default, the parent table's name with "_fk".
     */
    public void setForeignKeyName(String foreignKeyName) {
        this.foreignKeyName = StringUtils.isBlank(foreignKeyName) ? defaultForeignKeyName() : foreignKeyName;
        notifyChanged();
    }

    /**
     * The parent table's name without quotes, with "_fk".
     */
    protected String defaultForeignKeyName() {
        SqlTable parentTable = getParent() == null ? null : getParentTable();
        return (parentTable == null ? "parent" : parentTable.getName().replaceAll("[`\"\\[\\]]", "")) + "_fk";
    }

    /**
     * Adds the foreign key column to this table, typed like the parent table's key.
     */
    @Override
    public void collectRows(List rows) {
        if (!isBound()) {
            return;
        }
        SqlTable table = resolveTable(rows);
        SqlTable parentTable = getParentTable();
        parentKey = parentTable == null ? null : parentTable.getPrimaryKeyColumn();
        if (parentTable != null && parentKey == null) {
            // A key taken from a field of the parent (its _id) is marked on the parent's table only
            // after the parent's fields are laid out; its column is known already.
            parentKey = ((MongoMapping) getParent()).getParent4().getRelationship().getLink().getReferencedNode();
        }
        if (table != null && parentKey != null) {
            String name = StringUtils.isBlank(foreignKeyName) ? defaultForeignKeyName() : foreignKeyName;
            // Named like the table's other columns: quoted for the dialect, unique in the table.
            Set<String> taken = ((List<Column>) table.getColumns()).stream().map(Column::getName).collect(Collectors.toSet());
            name = table.getDatabase().getSchema().getNameGenerator().uniqueColumnName(name, taken);
            foreignKey = table.addForeignKey(name, parentTable, parentKey.getConverter());
        }
    }

    /**
     * The row's own key, and the key of the parent row being written, which the parent's key
     * strategy has left in the session.
     */
    @Override
    protected SqlStatement executeBound(SqlRecordSession session, DocumentField value) {
        SqlStatement result = executePrimaryKey(session, value);
        if (foreignKey != null && parentKey != null) {
            CellValue parentValue = session.readValue(parentKey.getTable(), parentKey);
            if (parentValue == null) {
                session.getLogger().warn("Missing parent key for table '" + foreignKey.getTable().getName() + "'.");
            } else {
                result = result.append(SqlStatement.of(CellValue.of(parentValue.getValue(), foreignKey)));
            }
        }
        return result;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("type", RelationshipType.LINK_ON_CHILD.name());
        map.put("requestedForeignKeyName", foreignKeyName);
        return map;
    }

    @Override
    protected void fromMap(Map values) {
        super.fromMap(values);
        foreignKeyName = (String) values.get("requestedForeignKeyName");
    }

    public static LinkOnChildRelationship create(MongoMapping parent, Map values) {
        return (LinkOnChildRelationship) populate(parent, new LinkOnChildRelationship(), values);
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
