package t3.veltavio.meta;

import java.util.List;
import java.util.Objects;

import app.veltavio.TableRef;
import t3.utils.dataset.KeyPair;

/**
 * A foreign key read from a SQL server's metadata: the referencing table ({@link #getFrom()}), the
 * referenced table ({@link #getTo()}) and its column pairs (referencing column, referenced column).
 */
public class ForeignKeyInfo {

    private final TableRef from;
    private final TableRef to;
    /**
     * The pairs are kept in order, and the order counts in equals.
     */
    private final List<KeyPair> columns;

    public ForeignKeyInfo(TableRef from, TableRef to, List<KeyPair> columns) {
        this.from = from;
        this.to = to;
        this.columns = columns;
    }

    public TableRef getFrom() {
        return from;
    }

    public TableRef getTo() {
        return to;
    }

    /**
     * @return (column of the referencing table, column of the referenced table) pairs
     */
    public List<KeyPair> getColumns() {
        return columns;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ForeignKeyInfo)) {
            return false;
        }
        ForeignKeyInfo other = (ForeignKeyInfo) o;
        // Equal only when both tables and the same pairs in the same order agree. from and to must
        // not be null here.
        return from.equals(other.from) && to.equals(other.to) && columns.equals(other.columns);
    }

    @Override
    public int hashCode() {
        return Objects.hash(from, to, columns);
    }
}
