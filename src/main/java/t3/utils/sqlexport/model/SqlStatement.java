package t3.utils.sqlexport.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What mapping one document (or a part of it) yields: for each table, the rows to insert. Values
 * are never changed in place; every operation gives a new statement.
 */
public final class SqlStatement {

    /**
     * One shared instance serves every empty statement, since no operation changes a statement.
     */
    private static final SqlStatement EMPTY = new SqlStatement(Collections.emptyMap());

    /** Rows per table, in the order the tables were first reached. */
    private final Map<SqlTable, TableRecord> records;

    /**
     * The map is kept as given, so it must not be changed afterwards.
     */
    private SqlStatement(Map<SqlTable, TableRecord> records) {
        this.records = records;
    }

    public static SqlStatement empty() {
        return EMPTY;
    }

    /**
     * @return One row of the cell's table, holding just that cell
     */
    public static SqlStatement of(CellValue cell) {
        // Insertion order keeps columns in the order their cells were added.
        Map<Column, CellValue> values = new LinkedHashMap<>();
        values.put(cell.getColumn(), cell);
        List<Row> rows = new ArrayList<>();
        rows.add(new Row(values));
        Map<SqlTable, TableRecord> records = new LinkedHashMap<>();
        records.put(cell.getColumn().getTable(), new TableRecord(cell.getColumn().getTable(), rows));
        return new SqlStatement(records);
    }

    public boolean isEmpty() {
        return records.isEmpty();
    }

    /**
     * @return The records, one per table
     */
    public List<TableRecord> getRecords() {
        // A new list each call, so changing it leaves the statement as it was.
        return new ArrayList<>(records.values());
    }

    /**
     * Adds the other statement's rows: a row goes into every row of the same table that it agrees
     * with (no column with another value), and stays a row of its own where it agrees with none.
     */
    public SqlStatement combine(SqlStatement other) {
        // Null or empty input gives back this same instance.
        if (other == null || other.isEmpty()) {
            return this;
        }
        // Working on a copy leaves this statement unchanged.
        Map<SqlTable, TableRecord> result = new LinkedHashMap<>(records);
        for (Map.Entry<SqlTable, TableRecord> entry : other.records.entrySet()) {
            TableRecord mine = result.get(entry.getKey());
            // A table only the other side has is added after this one's tables, keeping
            // first-reached order.
            result.put(entry.getKey(), mine == null ? entry.getValue() : mine.merge(entry.getValue()));
        }
        return new SqlStatement(result);
    }

    /**
     * Adds cells to the rows of this statement; the same as {@link #combine}.
     */
    public SqlStatement append(SqlStatement other) {
        return combine(other);
    }

    /**
     * Puts the other statement's cells into each row of the same table: every pair of rows that
     * agree becomes one row. Tables only one side has are kept as they are.
     */
    public SqlStatement join(SqlStatement other) {
        if (other == null || other.isEmpty()) {
            return this;
        }
        Map<SqlTable, TableRecord> result = new LinkedHashMap<>(records);
        for (Map.Entry<SqlTable, TableRecord> entry : other.records.entrySet()) {
            TableRecord mine = result.get(entry.getKey());
            if (mine == null) {
                result.put(entry.getKey(), entry.getValue());
                continue;
            }
            // Every pair is tried: 2 rows against 3 give at most 6 rows.
            List<Row> joined = new ArrayList<>();
            for (Object left : mine.getRows()) {
                for (Object right : entry.getValue().getRows()) {
                    Row row = ((Row) left).mergeWith((Row) right);
                    // A null result means the two rows disagree on a column, and that pair is
                    // dropped; when no pair agrees the table stays with no rows.
                    if (row != null) {
                        joined.add(row);
                    }
                }
            }
            result.put(entry.getKey(), new TableRecord(entry.getKey(), joined));
        }
        return new SqlStatement(result);
    }

    /**
     * @return The column's cell in the first row of its table that has one, or null
     */
    public CellValue getValue(Column column) {
        TableRecord record = records.get(column.getTable());
        if (record == null) {
            return null;
        }
        for (Object row : record.getRows()) {
            // Only this table's rows are searched, so a column of another table gives null.
            CellValue cell = (CellValue) ((Row) row).getColumnValues().get(column);
            if (cell != null) {
                return cell;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "SqlStatement" + records.values();
    }
}
