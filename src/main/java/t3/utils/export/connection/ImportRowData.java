/*
 * rowAt builds a fresh ImportRow for an index on each call, so rows are lightweight views that
 * share these lists and arrays and are identified by position.
 */
package t3.utils.export.connection;

import java.util.List;

import t3.utils.export.ColumnType;

/**
 * Shared data behind the {@link ImportRow} entries
 */
class ImportRowData {

    final List entries; 
    final List keys;
    final ColumnType[] kinds;
    final Boolean[] flags;

    ImportRowData(List entries, List keys, ColumnType[] kinds, Boolean[] flags) {
        this.entries = entries;
        this.keys = keys;
        this.kinds = kinds;
        this.flags = flags;
    }

    ImportRow rowAt(int ix) {
        return new ImportRow(this, ix);
    }
}
