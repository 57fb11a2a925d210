/*
 * Runs one lookup query for a batch of parent rows and sorts the returned rows back to the parents
 * they match. The constructor wraps each bound row in a NodeResults and indexes it by its map of
 * local key field to value. execute sends the foreign key columns and each parent's local key
 * values to the executor, and dispatchResult rebuilds the same kind of map from each returned
 * row's foreign columns to find its parents.
 */
package t3.utils.al.aggregate;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import app.veltavio.QualifiedTableName;
import t3.veltavio.column.SqlRow;
import t3.utils.dataset.KeyPair;

class QueryBatch
{
    final String rootKey;
    final QualifiedTableName sqlQuery;
    final List keyColumns;
    final Set keys;
    final List rows;
    final List nodes;

    private final Multimap nodeIndex;

    public QueryBatch(
        String rootKey,
        QualifiedTableName sqlQuery,
        List keyColumns,
        Set keys,
        List rows
    )
    {
        this.rootKey = rootKey;
        this.sqlQuery = sqlQuery;
        this.keyColumns = keyColumns;
        this.keys = keys;
        this.rows = rows;
        this.nodes = ((List<RowBindings>) rows).stream().map(r -> new NodeResults(this, r))
            .collect(Collectors.toList());
        this.nodeIndex = HashMultimap.create();
        for (NodeResults node : (List<NodeResults>) nodes)
        {
            // The index compares whole maps by content, so all parents with the same local key
            // values share one entry and each receives the same matches.
            nodeIndex.put(node.keyedValues, node);
        }
    }

    public List collectValues()
    {
        List result = new ArrayList<>();
        for (RowBindings r : (List<RowBindings>) rows)
        {
            if (r.has(rootKey))
            {
                result.add(((List<KeyPair>) keyColumns).stream().map(
                        key -> r.get(rootKey)
                                    .getColumn(key.getLocalField()))
                    .collect(Collectors.toList()));
            }
        }

        return result;
    }

    void execute(QueryExecutor executor)
    {
        List cols = ((List<KeyPair>) keyColumns).stream().map(k -> k.getForeignField())
            .collect(Collectors.toList());
        // Foreign column i is paired with the value of local field i, because collectValues and
        // cols both follow the keyColumns order.
        for (SqlRow r : (List<SqlRow>) executor.runQuery(sqlQuery, List.copyOf(keys), cols, collectValues()))
        {
            dispatchResult(r);
        }
    }

    private void dispatchResult(SqlRow row)
    {
        Map rowModels = new HashMap<>();
        for (KeyPair keys : (List<KeyPair>) keyColumns)
        {
            rowModels.put(keys.getLocalField(),
                row.getColumn(keys.getForeignField()).getValue());
        }
        for (NodeResults model : (Collection<NodeResults>) nodeIndex.get(rowModels))
        {
            model.matches.add(row);
        }
    }

}
