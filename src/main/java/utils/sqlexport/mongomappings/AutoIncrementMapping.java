/*
 * Generates integer key values for the rows of an embedding relationship. collectRows adds a
 * counter column to the relationship's target table and makes it the primary key, and executeBound
 * then hands out one value per row. The last value handed out is kept in the session per table, so
 * each call yields the next number, starting at initialValue. When the parent relationship is not
 * embedding, no column is made and no value is written.
 */
package utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;

import veltavio.tosql.SqlObject;
import veltavio.tosql.SqlType;
import veltavio.tosql.SqlValue;
import app.utils.document.DocumentField;
import t3.utils.sqlexport.model.CellValue;
import t3.utils.sqlexport.model.Column;
import t3.utils.sqlexport.model.SqlStatement;
import t3.utils.sqlexport.model.SqlTable;

public class AutoIncrementMapping extends PrimaryKeyStrategy {

    public static final String AUTOMATIC_TYPE = "AUTOMATIC";

    /**
     * Set only by collectRows under a bound, embedding parent; executeBound needs it to be set.
     */
    private Column counterColumn;

    private int initialValue;

    public AutoIncrementMapping(AutoIncrementMapping o) {
        super(o);
        // The counter column is not copied; collectRows creates it again.
        initialValue = o.initialValue;
    }

    public AutoIncrementMapping(int initialValue) {
        this.initialValue = initialValue;
    }

    public AutoIncrementMapping copy() {
        return new AutoIncrementMapping(this);
    }

    @Override
    public Column getCounterColumn() {
        return counterColumn;
    }

    public int getInitialValue() {
        return initialValue;
    }

    public void setInitialValue(int newInitialValue) {
        initialValue = newInitialValue;
    }

    @Override
    protected void collectReferenced(List result) {
        // kein Referenced vorhanden
    }

    @Override
    public void collectRows(List result) {
        if (isBound()) {
            RelationalMapping relationship = (RelationalMapping) getParent();
            SqlTable table = relationship.getRelationshipTarget();
            if (relationship.isEmbedding()) {
                counterColumn = table.addColumn(getColumnName(), SqlType.INT32, new SqlObject(SqlType.INT32));
                table.setPrimaryKeyColumn(counterColumn);
            }

        }
    }

    @Override
    protected SqlStatement executeBound(SqlRecordSession session, DocumentField f) {
        SqlStatement result = SqlStatement.empty();
        RelationalMapping relationship = (RelationalMapping) getParent();
        if (relationship.isEmbedding()) {
            SqlTable referencedTable = counterColumn.getTable();
            CellValue value = session.readValue(referencedTable, counterColumn);
            if (value == null) {
                value = CellValue.ofValue(initialValue, counterColumn);
            } else {
                // Continues from the session's last value: with initialValue 1, successive rows
                // get 1, 2, 3.
                Number num = (Number) value.getValue().getValue();
                value = CellValue.of(new SqlValue(counterColumn.getSqlType(), num.intValue() + 1), counterColumn);
            }
            // Written back so that the next call reads this value as the previous one.
            session.writeValue(referencedTable, value, true);
            result = SqlStatement.of(value);
        }
        return result;
    }

    @Override
    protected Map toMap() {
        Map result = super.toMap();
        result.put("type", AUTOMATIC_TYPE);
        result.put("initialValue", initialValue);
        return result;
    }

    public static AutoIncrementMapping fromMap(RelationalMapping parent, Map map) {
        AutoIncrementMapping result = null;
        if (map.containsKey("initialValue")) {
            // initialValue defaults to 0 when the map lacks it; a stored value must be an Integer.
            result = new AutoIncrementMapping((Integer) map.get("initialValue"));
        } else {
            result = new AutoIncrementMapping(0);
        }
        result.fromMap(map);
        result.setParent(parent);
        return result;
    }

    @Override
    public PrimaryKeyStrategy copyStrategy() {
        return copy();
    }

    @Override
    public MappingTreeNode copyNode() {
        return copy();
    }

}
