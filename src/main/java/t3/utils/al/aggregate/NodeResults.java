/*
 * Per-row state for one batched lookup: the row's bindings, its local key values read from the row
 * bound under the batch's root key, and the result rows that matched those values.
 */
package t3.utils.al.aggregate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.utils.dataset.KeyPair;

class NodeResults
{
    final RowBindings rowBindings;
    final Map keyedValues;
    final List matches;
    final QueryBatch query;

    public NodeResults(QueryBatch query, RowBindings rowModel)
    {
        this.query = query;
        this.matches = new ArrayList<>();
        this.rowBindings = rowModel;
        // Rows without the root binding get null key values, so they are indexed under null, and
        // since dispatchResult always looks up a non-null map they never receive matches.
        if (rowModel.has(query.rootKey))
        {
            this.keyedValues = new HashMap<>();
            for (KeyPair keys : (List<KeyPair>) query.keyColumns)
            {
                keyedValues
                    .put(keys.getLocalField(), rowModel.get(query.rootKey).getColumn(keys.getLocalField()).getValue());
            }
        }
        else
        {
            this.keyedValues = null;
        }
    }
}
