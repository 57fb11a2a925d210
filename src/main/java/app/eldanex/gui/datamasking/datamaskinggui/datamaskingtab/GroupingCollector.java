/*
 * Groups field/value entries into a list of maps, one map for each distinct parent path, so
 * sibling fields end up together. An entry joins the first map whose first key has the same parent
 * path; otherwise it starts a new map. For entries a.x, b.z and a.y the result is [{a.x, a.y},
 * {b.z}].
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.utils.document.DocumentField;

// This implements a GROUP BY equivalent of documents
class GroupingCollector implements Collector<Map.Entry<DocumentField, Object>,
        List<Map<DocumentField,
                Object>>,
        List<Map<DocumentField, Object>>> {

    final MaskingPreview classifier;

    GroupingCollector(MaskingPreview classifier) {
        this.classifier = classifier;
    }

    @Override
    public Supplier<List<Map<DocumentField, Object>>> supplier() {
        return ArrayList::new;
    }

    @Override
    public BiConsumer<List<Map<DocumentField, Object>>, Map.Entry<DocumentField, Object>>
    accumulator() {
        return (list, o) -> {
            // Set only when the entry was placed into an existing map. If it stays false, a new
            // group is created.
            boolean shouldAddAnother = false;
            // The first entry always opens the first group.
            if (list.isEmpty()) {
                final Map<DocumentField, Object> map = new HashMap<>();
                map.put(o.getKey(), o.getValue());
                list.add(map);
                return;
            }
            for (Map<DocumentField, Object> map : list) {
                final Set<DocumentField> documentFields = map.keySet();
                // Every map is created holding one entry, so an empty map breaks the grouping
                // invariant.
                if (documentFields.isEmpty()) {
                    throw new IllegalStateException("No empty maps allowed");
                }
                // Any key can stand for its map's parent path, because every key in a map shares
                // that path.
                final DocumentField field = documentFields.iterator().next();
                if (field.getParentPath().equals(o.getKey().getParentPath())) {
                    shouldAddAnother = true;
                    map.put(o.getKey(), o.getValue());
                    break;
                }
            }
            if (!shouldAddAnother) {
                final Map<DocumentField, Object> map = new HashMap<>();
                map.put(o.getKey(), o.getValue());
                list.add(map);
            }
        };
    }

    @Override
    public BinaryOperator<List<Map<DocumentField, Object>>> combiner() {
        // Concatenates the two lists without merging maps that share a parent path. In a parallel
        // stream one parent path can therefore end up split across two maps.
        return (maps, maps2) ->
                Stream
                        .concat
                                (maps.stream(), maps2.stream())
                        .collect(Collectors.toList());
    }

    @Override
    public Function<List<Map<DocumentField, Object>>, List<Map<DocumentField, Object>>> finisher() {
        return maps -> maps;
    }

    @Override
    public Set<Characteristics> characteristics() {
        // Declares that the order of the groups carries no meaning.
        return EnumSet.of(Characteristics.UNORDERED);
    }
}
