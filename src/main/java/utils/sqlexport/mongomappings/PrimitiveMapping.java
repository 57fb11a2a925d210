package utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;

import app.utils.document.DocumentField;
import app.utils.sqlexport.SqlObjectDefinition;
import t3.utils.sqlexport.fieldtypes.MappingContext;
import t3.utils.sqlexport.model.CellValue;
import t3.utils.sqlexport.model.Column;
import t3.utils.sqlexport.model.SqlStatement;
import t3.utils.sqlexport.model.SqlTable;
import veltavio.tosql.NullValue;
import veltavio.tosql.SqlObject;
import veltavio.tosql.SqlType;
import veltavio.tosql.SqlValue;

/**
 * A field with a single value (string, number, date ...) that becomes one column of its table,
 * typed as the mapping's SQL type object for the target format says.
 */
public class PrimitiveMapping extends ColumnFieldMapping {

    private Column column;

    public PrimitiveMapping(MappingContext field) {
        super(field);
    }

    public PrimitiveMapping(PrimitiveMapping source) {
        super(source);
    }

    public PrimitiveMapping copy() {
        return new PrimitiveMapping(this);
    }

    @Override
    public MongoMapping duplicate() {
        return copy();
    }

    @Override
    public Column getColumn() {
        return column;
    }

    /**
     * Adds the column to the table of the relationship, under the requested name.
     */
    @Override
    protected void collectChildFields(List rows) {
        SqlTable table = getRelationshipTable();
        if (table == null) {
            column = null;
            return;
        }
        updateSourceMapping();
        SqlObjectDefinition definition = getTableMapping() == null ? null : getTypeObject();
        SqlObject converter = definition == null ? new SqlObject(getRecommendedSqlType()) : definition.getTypeObject();
        column = table.addColumn(getRequestedColumnName(), converter.getSqlType(), converter);
    }

    /**
     * One cell with the converted value; a missing value or one of another type gives NULL.
     */
    @Override
    protected SqlStatement executeBound(SqlRecordSession session, DocumentField value) {
        SqlStatement result = getRelationship() == null ? SqlStatement.empty() : relationshipValue(session, value);
        if (column == null) {
            return result;
        }
        SqlType type = column.getSqlType();
        SqlValue sqlValue = !isNullValue(value) && acceptOrNull(session, value)
                ? convertValue(session, value, type) : new NullValue(type);
        return result.append(SqlStatement.of(CellValue.of(sqlValue, column)));
    }

    @Override
    protected Map toMap() {
        Map map = super.toMap();
        map.put("type", MongoMappingType.PRIMITIVE.name());
        return map;
    }

    /**
     * The parent is attached before the stored state is read.
     */
    public static PrimitiveMapping parsePrimitive(MongoObjectMapping parent, Map map) {
        PrimitiveMapping result = new PrimitiveMapping(MongoMapping.resolveField(parent, map));
        result.setParent(parent);
        result.fromMap(map);
        return result;
    }
}
