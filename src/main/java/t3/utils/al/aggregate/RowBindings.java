package t3.utils.al.aggregate;

import java.util.HashMap;
import java.util.Map;

import t3.veltavio.column.SqlRow;

/**
 * Maps a dataset name to its current row. There is no equals or hashCode, so map lookups match by
 * identity.
 */
class RowBindings
{
    final Map bindings;

    RowBindings(Map bindings)
    {
        // Copies the map, so puts on a derived binding never alter the source's map. The SqlRow
        // objects themselves are shared.
        this.bindings = new HashMap<>(bindings);
    }

    public SqlRow get(String key)
    {
        return ((SqlRow) bindings.get(key));
    }

    public boolean has(String key)
    {
        return bindings.containsKey(key);
    }

    public static RowBindings of(String key, SqlRow model)
    {
        Map m = new HashMap<String, SqlRow>();
        m.put(key, model);
        return new RowBindings(m);
    }

    public void put(String name, SqlRow result)
    {
        bindings.put(name, result);
    }

}
