/*
 * Gathers the dotted paths of leaf fields from documents into an insertion-ordered set.
 * collectFieldNames converts two BSON documents to Document2, gives each the formatted value of
 * its _id, and passes them on as one pair. collectPairFieldNames walks each pair left then right,
 * adding each new path once, so a path first seen in a later document keeps its earlier place.
 */
package export;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import t3.utils.codec.DocumentConverter;
import app.utils.ValueFormatter;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;

public class FieldNameCollector {
    public Set collectFieldNames(Document leftBson, Document rightBson) {

        ValueFormatter valueFormatter = new ValueFormatter();

        List items = new ArrayList<>();

        Document2 l = DocumentConverter.toStrictObject(leftBson);
        // The converter may return null, and a null side is later skipped by collectInto.
        if (l != null) {
            l.setId(valueFormatter.formatValue(leftBson.get("_id")));
        }
        Document2 r = DocumentConverter.toStrictObject(rightBson);
        if (r != null) {
            r.setId(valueFormatter.formatValue(rightBson.get("_id")));
        }

        items.add(new Pair(l, r));

        return collectPairFieldNames(items);
    }

    public Set collectPairFieldNames(List items) {
        Document2 l;
        Document2 r;
        LinkedHashSet result = new LinkedHashSet();

        for (Pair item : (List<Pair>) items) {

            l = (Document2) item.getFirst();
            r = (Document2) item.getSecond();

            collectInto(result, l);
            collectInto(result, r);
        }

        return result;
    }

    /**
     * Depth-first walk with an explicit stack. The root is handled as a field and expanded like
     * any container. Children are pushed in order and popped in reverse, so for a document {a: 1,
     * b: 2}, path b is added before path a. An empty container adds nothing.
     */
    private void collectInto(Set dest, Document2 root) {
        if (root == null) return;

        String path;
        DocumentField f;

        Deque stack = new ArrayDeque();
        stack.push(root);

        while (!stack.isEmpty()) {

            f = (DocumentField) stack.pop();

            // Containers are expanded, only leaf paths are collected
            if (f.getType().equals(FieldType.DOCUMENT)
                || f.getType().equals(FieldType.ARRAY)
                || f.getType().equals(FieldType.OBJECT)) {
                for (DocumentField field : f.getChildren()) {
                    stack.push(field);
                }

                continue;
            }

            path = f.getPath();
            if (!dest.contains(path)) {
                dest.add(path);
            }
        }
    }
}
