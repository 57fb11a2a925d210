package t3.eldanex.gui.profiler2;

import java.util.List;

import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.ObjectField;

/**
 *
 * @description Inspects the filter of the profiling document.
 */

public class ProfilerFilterInspector {

    /**
     * Profiling status
     */
    private boolean enabled;

    /**
     * The profiler document
     */
    private Document2 document;

    public ProfilerFilterInspector(boolean enabled, Document2 document) {
        this.enabled = enabled;
        this.document = document;
    }

    /**
     * Is the profiling activated or not?
     * @return true if the profiling is activated, of false if not
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The profiling document
     * @return The profiling document
     */
    public Document2 getDocument() {
        return document;
    }

    /**
     * Checks if the filter configuration is profiling the slow queries
     * @return true is the filter is configured to profile slow queries false if not
     */
    public boolean isProfilingOn() {

        // If there is no profiling document, slow query profiling is disabled
        if (null == document) {
            // A missing profiling document counts as not profiling, whatever the enabled flag
            // says.
            return false;
        }

        if (null != document.getField("filter")) {
            DocumentField filterField = document.getField("filter");
            if (filterField instanceof ObjectField) {
                // Only the first child that decides is used: the loop returns on the first
                // "query"/"command" value or the first true boolean, and later filter entries are
                // never checked.
                List<DocumentField> filters = ((ObjectField) filterField).getChildren();
                for (DocumentField documentField : filters) {
                    // A child whose value is "query" or "command" is judged by the operator around
                    // it rather than by its own name.
                    if ("query".equals(documentField.getValue()) || "command".equals(documentField.getValue())) {
                        return isEnabledByOperator(documentField);
                    } else {
                        Object value = documentField.getValue();
                        // A true boolean is read as an $exists condition on an aggregation path.
                        if ((value instanceof Boolean) && ((Boolean) value)) {
                            return isAggregationEnabled(documentField);
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * The profiling collection is in a first nested level in the MongoDB collection which means: {"op":{"$in":["insert","update","delete","getMore","command"]}}
     * @param documentField The filter document field
     * @return true if the profiling is enabled on the documentField false otherwise
     */
    private boolean isEnabledByOperator(DocumentField documentField) {
        // Values inside an array are judged by the array's field name, e.g. "$in" under "op" means
        // on and "$nin" under "op" means off.
        if (documentField.isInArray()) {
            DocumentField updatedDocumentField = documentField.getParent();
            if (updatedDocumentField.getName().equals("$in") && "op".equals(updatedDocumentField.getParent().getName())) {
                return true;
            } else if (updatedDocumentField.getName().equals("$nin") && "op".equals(updatedDocumentField.getParent().getName())) {
                return false;
            }
        } else {
            // Direct values are judged by their own name, with "$eq" under "op" meaning on.
            if ("$eq".equals(documentField.getName()) && "op".equals(documentField.getParent().getName())) {
                return true;
            }
            if ("$neq".equals(documentField.getName()) && "op".equals(documentField.getParent().getName())) {
                return false;
            }
        }

        // Any other operator or parent field is treated as not profiling.
        return false;
    }

    /**
     * Checks if the aggregation query on the command or query field if the profiling is enabled or disabled.
     *
     * @param documentField The filter document field
     * @return true if the profiling is enabled on the documentField false otherwise
     */
    private boolean isAggregationEnabled(DocumentField documentField) {
        // {"command.aggregation":{"$exists":true}}
        if ("$exists".equals(documentField.getName()) && "command.aggregation".equals(documentField.getParent().getName())) {
            // Matches the flattened dotted key form, where the whole path is one field name.
            return true;
        }

        // This branch requires the same parent name to equal both "aggregation" and "command", so
        // it can only ever yield false.
        if ("$exists".equals(documentField.getName()) && "aggregation".equals(documentField.getParent().getName()) && "command".equals(documentField.getParent().getName())) {
            return true;
        }

        return false;
    }
}
