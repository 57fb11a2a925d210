package app.utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Puts the nodes of a flat tree in order (by parent, then name) and renames nodes whose name is
 * already taken under the same parent, so that each name is unique within its folder: the second
 * "Query" becomes "Query (1)".
 */
public final class TreeSorter {

    private TreeSorter() {
    }

    /**
     * @param nodes    The nodes; the list itself is not changed
     * @param accessor Reads and renames the nodes
     * @return The nodes in order
     */
    public static List sort(List nodes, TreeNodeAccessor accessor) {
        List sorted = new ArrayList(nodes);
        // String.valueOf makes null parent IDs and names sort as "null" instead of throwing.
        sorted.sort(Comparator.comparing((Object n) -> String.valueOf(accessor.getNodeParentId(n)))
                .thenComparing(n -> String.valueOf(accessor.getNodeName(n))));

        Map<String, Set<String>> namesByParent = new HashMap<>();
        for (Object node : sorted) {
            // This uses the same String.valueOf key as the sort, so all null parent IDs fall into
            // one folder.
            Set<String> taken = namesByParent.computeIfAbsent(String.valueOf(accessor.getNodeParentId(node)),
                    k -> new HashSet<>());
            String name = accessor.getNodeName(node);
            String unique = name;
            // Names given by earlier renames count as taken. With "Query", "Query" and "Query
            // (1)", the second becomes "Query (1)" and the existing "Query (1)" becomes "Query (1)
            // (1)".
            for (int i = 1; taken.contains(unique); i++) {
                unique = name + " (" + i + ")";
            }
            if (!unique.equals(name)) {
                accessor.renameNode(node, unique);
            }
            taken.add(unique);
        }
        // The order follows the names as they were before renaming.
        return sorted;
    }
}
