/*
 * Builds and runs a select on one table that is restricted to a set of parent key values, and
 * returns the source's rows. runQuery sets catalog and schema on a fresh dialect builder, repeats
 * the key column list once per parent row, and binds the parent values flattened row by row. Each
 * bound value gets its type from the table's column metadata, which is cached per table for the
 * life of the executor.
 */
package t3.utils.al.aggregate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import app.veltavio.ParameterizedSql;
import app.veltavio.QualifiedTableName;
import app.veltavio.TableMetadataUtils;
import t3.veltavio.dialect.SqlDialect;
import t3.veltavio.connection.MetadataSource;
import t3.veltavio.column.ColumnInfo;
import t3.veltavio.model.ColumnMetadataIndex;
import t3.veltavio.query.SelectQuery;
import t3.veltavio.query.SqlExpression;
import t3.veltavio.query.SqlExpressions;
import veltavio.tosql.SqlType;
import veltavio.tosql.SqlValue;

class QueryExecutor
{
    private final MetadataSource source;
    private final Map statementCache = new HashMap<QualifiedTableName, ColumnMetadataIndex>();

    public QueryExecutor(MetadataSource source)
    {
        this.source = source;
    }

    List runQuery(
        QualifiedTableName sqlQuery,
        List keys,
        List keyColumns,
        List keyValues
    )
    {
        SqlDialect builder = source.createStatementBuilder();
        builder.setCatalogAndSchema(sqlQuery.getCatalog(),
            sqlQuery.getSchema());

        // Example: two key columns and three parent rows give three copies of the two-column list
        // and six bound values; if there are no key columns or no values, no condition is built.
        SqlExpression boolSql =
            keyColumns.isEmpty() || keyValues.isEmpty() ?
                null :
                SqlExpressions.expressionList(
                    Collections.nCopies(keyValues.size(),
                        SqlExpressions.toColumnList(keyColumns)));

        ParameterizedSql prepared = builder.build(
            SelectQuery.selectList(keys).from(sqlQuery.getName())
                .where(boolSql));

        // Bound values must follow the placeholder order: all key columns of the first parent,
        // then those of the second, and so on.
        var bound = bindAll(sqlQuery, keyColumns, keyValues);
        return source.queryRows(prepared, bound);
    }

    private List bindAll(
        QualifiedTableName sqlQuery,
        List columnNames,
        List rows
    )
    {
        List result = new ArrayList<SqlValue>();
        for (List row : (List<List>) rows)
        {
            result.addAll(bindRow(sqlQuery, columnNames, row));
        }
        return result;
    }

    private List bindRow(
        QualifiedTableName sqlQuery,
        List columnNames,
        List row
    )
    {
        // Column metadata is looked up once per table and reused
        ColumnMetadataIndex columns =
            (ColumnMetadataIndex) statementCache.computeIfAbsent(
                sqlQuery,
                (Function<QualifiedTableName, ColumnMetadataIndex>) q -> TableMetadataUtils
                    .getColumnMetadataForField(source, q).toColumnIndex());
        List result = new ArrayList<SqlValue>();
        for (int i = 0; i < columnNames.size(); i++)
        {
            String name = (String) columnNames.get(i);
            Object v = ((ColumnInfo) row.get(i)).getValue();
            // The SQL type comes from the metadata of the named column, not from the Java value,
            // by visiting its type with SqlTypeVisitor.
            SqlType type = (SqlType) columns.findColumn(name).get().getType()
                .visit(new SqlTypeVisitor(this));
            result.add(new SqlValue(type, v));
        }
        return result;
    }

}
