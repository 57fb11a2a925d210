package app.utils.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.veltavio.RowMappingOptions;

/**
 * Checks the field names of one document level of an import from SQL before documents are made:
 * no '$', no '.' unless dotted names make embedded documents (and then no array index in the
 * path), and no name used twice or both as a value and as an embedded document.
 */
public class FieldRegistry {

    private final boolean subDocuments;

    public FieldRegistry(RowMappingOptions settings) {
        this.subDocuments = settings.getOptions().isAllowSubDocuments();
    }

    /**
     * @throws MongoFieldNameException listing every invalid name
     */
    public void register(Collection<String> names) {
        List<String> dollarFields = new ArrayList<>();
        List<String> dotFields = new ArrayList<>();
        List<String> invalidArrays = new ArrayList<>();
        Set<String> collisions = new LinkedHashSet<>();
        Set<String> seen = new HashSet<>();
        Set<String> parents = new HashSet<>();
        for (String name : names) {
            if (name.contains("$")) {
                dollarFields.add(name);
            }
            if (name.contains(".")) {
                if (!subDocuments || name.startsWith(".") || name.endsWith(".") || name.contains("..")) {
                    dotFields.add(name);
                } else {
                    String[] parts = name.split("\\.");
                    String path = "";
                    for (int i = 0; i < parts.length - 1; i++) {
                        path = path.isEmpty() ? parts[i] : path + "." + parts[i];
                        parents.add(path);
                    }
                    for (String part : parts) {
                        if (part.chars().allMatch(Character::isDigit)) {
                            invalidArrays.add(name);
                            break;
                        }
                    }
                }
            }
            if (!seen.add(name)) {
                collisions.add(name);
            }
        }
        // A name that is also the path of an embedded document would be both a value and a document
        for (String name : seen) {
            if (parents.contains(name)) {
                collisions.add(name);
            }
        }
        if (!dollarFields.isEmpty() || !dotFields.isEmpty() || !invalidArrays.isEmpty() || !collisions.isEmpty()) {
            throw new MongoFieldNameException(dollarFields, dotFields, invalidArrays, collisions);
        }
    }
}
