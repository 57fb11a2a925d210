/*
 * Answers Long lookups from three sources given at construction: values per table, values per
 * column, and a list of per-table maps addressed by position. A missing source, or an index
 * outside 0 to size-1, yields null instead of an exception.
 */
package app.utils.sqlexport;

import java.util.List;
import java.util.Map;

import t3.utils.sqlexport.model.Column;
import t3.utils.sqlexport.model.SqlTable;

public class MappingLookup {
	private Map tableValues;
	private Map fieldValues;
	private List indexedTableValues;

	public MappingLookup(Map tableValues, Map fieldValues, List indexedTableValues) {
		this.tableValues = tableValues;
		this.fieldValues = fieldValues;
		this.indexedTableValues = indexedTableValues;
	}

	public Long getTableValue(SqlTable table) {
		if (tableValues == null) {
			return null;
		}
		return (Long) tableValues.get(table);
	}

	public Long getFieldValue(Column field) {
		if (fieldValues == null) {
			return null;
		}
		return (Long) fieldValues.get(field);
	}

	public Long getIndexedTableValue(int index, SqlTable table) {
		if (indexedTableValues == null) {
			return null;
		}
		if (index < 0) {
			return null;
		}
		if (index >= indexedTableValues.size()) {
			return null;
		}
		// Each list entry must be a Map keyed by SqlTable with Long values, or the casts throw
		// ClassCastException.
		return (Long) ((Map) indexedTableValues.get(index)).get(table);
	}
}
