package app.utils.sqlexport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.veltavio.SqlCommand;
import app.veltavio.SqlFormat;
import t3.utils.sqlexport.model.CellValue;
import t3.utils.sqlexport.model.Column;
import t3.utils.sqlexport.model.Database;
import t3.utils.sqlexport.model.ForeignKeyColumn;
import t3.utils.sqlexport.model.Row;
import t3.utils.sqlexport.model.SqlTable;
import t3.utils.sqlexport.model.TableRecord;
import t3.veltavio.dialect.SqlDialect;
import utils.sqlexport.mongomappings.DatabaseSchemaMapping;
import veltavio.tosql.SqlValue;

/**
 * Builds the SQL of an export from the tables that the mapping lays out, in the dialect of the
 * target format: dropping and creating the tables, adding their foreign keys, and inserting the
 * rows of a mapped document. Table and column names come from the model already quoted for the
 * dialect; values go into the statements as parameters. Each statement carries the statement that
 * undoes it, where there is one.
 */
public class StatementBuilder {

    private final DatabaseSchemaMapping mapping;

    public StatementBuilder(DatabaseSchemaMapping mapping) {
        this.mapping = mapping;
    }

    private Database database() {
        // A null model means no tables at all (see tables()).
        return mapping.getTableMapping();
    }

    private SqlFormat format() {
        return database().getSchema().getNameGenerator().getFormat();
    }

    private SqlDialect dialect() {
        return format().createStatementBuilder();
    }

    private List<SqlTable> tables() {
        Database database = database();
        // The list is a copy, so insertOrder() and the reversal in buildDropStatements() never
        // reorder the model's own list.
        return database == null ? Collections.emptyList() : new ArrayList<>((List<SqlTable>) database.getTables());
    }

    /**
     * The tables in creation order, except that a table comes after the tables its foreign keys
     * refer to (an object linked on its parent is referred to by the parent's table), so the rows
     * referred to are written first.
     */
    private List<SqlTable> insertOrder() {
        List<SqlTable> ordered = new ArrayList<>();
        for (SqlTable table : tables()) {
            // Each root table gets a fresh visiting set. Tables already placed are skipped by the
            // contains check.
            addAfterReferenced(table, ordered, new HashSet<>());
        }
        return ordered;
    }

    private static void addAfterReferenced(SqlTable table, List<SqlTable> ordered, Set<SqlTable> visiting) {
        // A failed add means the table is already on the current path, i.e. a cycle, so the walk
        // stops there. For A referring to B and B to A, starting at A gives B then A.
        if (ordered.contains(table) || !visiting.add(table)) {
            return;
        }
        for (Object referenced : table.getReferencedTables()) {
            addAfterReferenced((SqlTable) referenced, ordered, visiting);
        }
        // The table is added only after everything it refers to. Tables [orders, customers], where
        // orders refers to customers, give [customers, orders].
        ordered.add(table);
    }

    /**
     * Drops the tables in reverse insertion order, so tables that refer to others go first.
     */
    public List<SqlStatement> buildDropStatements(boolean cascade) {
        List<SqlStatement> result = new ArrayList<>();
        List<SqlTable> tables = insertOrder();
        // Reversing drops referring tables before the tables they refer to.
        Collections.reverse(tables);
        // CASCADE is added only when it is asked for and the format supports it explicitly.
        // Otherwise the drop is plain.
        String suffix = cascade && format().isCascadeDropTableExplicitlySupported() ? " CASCADE" : "";
        for (SqlTable table : tables) {
            // Drops carry no undo statement.
            result.add(new SqlStatement(StatementType.DROP_TABLE,
                    new SqlCommand("DROP TABLE " + table.getName() + suffix), null, table,
                    Collections.emptyMap()));
        }
        return result;
    }

    /**
     * One CREATE TABLE per table, with its primary key; the offset of each column name in the
     * statement text is kept. Undone by dropping the table.
     */
    public List<SqlStatement> buildCreateTableStatements() {
        List<SqlStatement> result = new ArrayList<>();
        SqlFormat format = format();
        for (SqlTable table : tables()) {
            String name = table.getName();
            StringBuilder sql = new StringBuilder("CREATE TABLE ").append(name).append(" (");
            // The map keeps the columns in table order.
            Map<Column, Integer> positions = new LinkedHashMap<>();
            boolean first = true;
            for (Column column : (List<Column>) table.getColumns()) {
                if (!first) {
                    sql.append(", ");
                }
                first = false;
                // The offset is taken before the name is appended, so it points at the name's
                // first character. "CREATE TABLE t (" is 16 long, so the first column is at 16.
                // After a non-key "id INT" and ", ", the next is at 24.
                positions.put(column, sql.length());
                sql.append(column.getName()).append(' ')
                        .append(column.getSqlType().toNativeSqlType(format, column.getConverter()));
                if (column.isPrimaryKey()) {
                    // The key column is made NOT NULL explicitly, alongside the PRIMARY KEY
                    // clause.
                    sql.append(" NOT NULL");
                }
            }
            // The single key column is named after all the columns.
            Column key = table.getPrimaryKeyColumn();
            if (key != null) {
                sql.append(", PRIMARY KEY (").append(key.getName()).append(')');
            }
            sql.append(')');
            result.add(new SqlStatement(StatementType.CREATE_TABLE, new SqlCommand(sql.toString()),
                    new SqlCommand("DROP TABLE " + name), table, positions));
        }
        return result;
    }

    /**
     * One ALTER TABLE per foreign key column, naming the constraint uniquely in the database.
     * Undone by dropping the constraint.
     */
    public List<SqlStatement> buildForeignKeyStatements() {
        List<SqlStatement> result = new ArrayList<>();
        // One dialect serves the whole loop; dialect() builds a new one on each call.
        SqlDialect dialect = dialect();
        for (SqlTable table : tables()) {
            for (Column column : (List<Column>) table.getColumns()) {
                if (!column.isForeignKey()) {
                    continue;
                }
                ForeignKeyColumn foreignKey = (ForeignKeyColumn) column;
                Column referenced = foreignKey.getReferencedColumn();
                // A foreign key without a referenced column gets no constraint.
                if (referenced == null) {
                    continue;
                }
                String name = table.getName();
                // The key name is built from the names with their quotes stripped, then quoted
                // once by the dialect, so no quote lands inside it.
                String constraint = dialect.toIdentifier(database().generateKeyName(plain(table.getName()), plain(column.getName())));
                // Table and column names are already quoted by the model and go in as they are.
                String sql = "ALTER TABLE " + name + " ADD CONSTRAINT " + constraint + " FOREIGN KEY ("
                        + column.getName() + ") REFERENCES "
                        + foreignKey.getReferencedTable().getName() + " ("
                        + referenced.getName() + ")";
                // The undo drops the constraint by the same generated name.
                result.add(new SqlStatement(StatementType.ALTER_TABLE, new SqlCommand(sql),
                        new SqlCommand("ALTER TABLE " + name + " DROP CONSTRAINT " + constraint), table,
                        Collections.emptyMap()));
            }
        }
        return result;
    }

    /**
     * One INSERT per row of the mapped document, in the order of the tables, so that referenced
     * rows come first. A row with a key is undone by deleting it by that key.
     */
    public List<SqlStatement> buildInsertStatements(t3.utils.sqlexport.model.SqlStatement record) {
        List<SqlStatement> result = new ArrayList<>();
        // Two records for the same table would leave only the later one.
        Map<SqlTable, TableRecord> byTable = new LinkedHashMap<>();
        for (TableRecord tableRecord : record.getRecords()) {
            byTable.put(tableRecord.getTable(), tableRecord);
        }
        // Tables are walked in insertOrder(), so referenced rows are written first. Records for
        // tables outside the model are left out.
        for (SqlTable table : insertOrder()) {
            TableRecord tableRecord = byTable.get(table);
            if (tableRecord == null) {
                continue;
            }
            String name = table.getName();
            for (Row row : (List<Row>) tableRecord.getRows()) {
                List<String> columns = new ArrayList<>();
                List<String> marks = new ArrayList<>();
                List<SqlValue> values = new ArrayList<>();
                for (Column column : (List<Column>) table.getColumns()) {
                    CellValue cell = (CellValue) row.getColumnValues().get(column);
                    // A column with no cell is left out of the column list rather than written as
                    // NULL.
                    if (cell == null) {
                        continue;
                    }
                    columns.add(column.getName());
                    marks.add("?");
                    values.add(cell.getValue());
                }
                // A row with no cells produces no statement.
                if (columns.isEmpty()) {
                    continue;
                }
                // Values are bound in the order of the marks. Cells for id and name give "INSERT
                // INTO t (id, name) VALUES (?, ?)" with two values.
                SqlCommand insert = new SqlCommand("INSERT INTO " + name + " (" + String.join(", ", columns)
                        + ") VALUES (" + String.join(", ", marks) + ")", values);
                CellValue key = row.getPrimaryKeyValue();
                // Only rows with a primary key value can be undone; the key is passed as a
                // parameter.
                SqlCommand undo = key == null ? null
                        : new SqlCommand("DELETE FROM " + name + " WHERE " + key.getColumn().getName()
                                + " = ?", Collections.singletonList(key.getValue()));
                result.add(new SqlStatement(StatementType.INSERT_INTO, insert, undo, table, Collections.emptyMap()));
            }
        }
        return result;
    }

    /**
     * The name without the dialect's quote characters, to build other names from.
     */
    private static String plain(String quotedName) {
        // Backticks, double quotes and square brackets are removed wherever they appear, so
        // "[order items]" becomes "order items".
        return quotedName.replaceAll("[`\"\\[\\]]", "");
    }
}
