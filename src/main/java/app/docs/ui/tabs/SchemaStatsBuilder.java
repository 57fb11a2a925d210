/*
 * Turns analysis nodes into rows of label, value and description, handing each row to the abstract
 * addRow so subclasses decide where rows go. buildFieldStats, buildTypedStats and
 * buildElementSummary each add identity and count rows, the probability rows that fit the node's
 * place in the tree, and a distribution block from ChartFactory. Typed nodes, and a field with
 * exactly one type, then get addNestedStats for array sizes and visitor rows. addHistogramStats is
 * the public hook for minimum, maximum, average and zero-count rows. Rows appear in the order of
 * addRow calls, and every public builder method returns this so calls can be chained.
 */
package app.docs.ui.tabs;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import app.utils.TextUtils;
import app.scheme.analysis.Analysis;
import app.scheme.analysis.ArrayNode;
import app.scheme.analysis.CommentedNode;
import app.scheme.analysis.FieldNode;
import app.scheme.analysis.ObjectNode;
import t3.schema.analysis.TypedNode;
import app.selection.chart.ChartFactory;
import t3.utils.gui.chart.SeriesEntry;
import app.mongo.model.HistogramStats;

public abstract class SchemaStatsBuilder {

    public static final String LATEST_DATE_DESCRIPTION = "The latest date value stored.";
    public static final String EARLIEST_DATE_DESCRIPTION = "The earliest date value stored.";

    // Labels applied to the stats tabular view.
    private static final String TOTAL_OCCURRENCES_LABEL = "Total Occurrences";
    private static final String TOTAL_CONTAINING_DOCUMENTS = "Total Containing Documents";
    private static final String GLOBAL_PROBABILITY_LABEL = "Global Probability";
    private static final String TYPE_PROBABILITY_LABEL = "Type Probability";
    private static final String ELEMENT_TYPE_PROBABILITY_LABEL = "Element Type Probability";
    private static final String AVERAGE_ELEMENTS_LABEL = "Average Number of Elements";
    private static final String TOTAL_ELEMENTS_LABEL = "Total Elements";
    private static final String PATH_NAME_LABEL = "Path Name";

    // Descriptions.
    private static String INSTANCES_WHERE_DESCRIPTION = "This represents the instances where \"%1s\" is %2s.";
    /**
     * Arguments: the element type name, then the array path.
     */
    private static String ELEMENT_SUMMARY_DESCRIPTION = "This is a summary of all elements of type %1s found in array \"%2s\" across all documents.";

    private static String TOTAL_DOCS_COLLECTION_DESCRIPTION = "The total number of documents in this collection.";
    private static String TOTAL_DOCS_VIEW_DESCRIPTION = "The total number of documents in this view.";
    private static String MATCHING_DOCS_COLLECTION_DESCRIPTION = "The number of matching documents analyzed in this collection.";
    private static String MATCHING_DOCS_VIEW_DESCRIPTION = "The number of matching documents analyzed in this view.";

    private static String FIELD_NAME_DESCRIPTION = "The name of the field.";
    private static String FIELD_PATH_DESCRIPTION = "The complete path name of the field.";
    /**
     * Arguments: 'field' or 'element', then the path; the type variant below adds the type name as
     * a third argument.
     */
    private static String OCCURRENCES_DESCRIPTION = "The total number of times the %s \"%s\" was found across all documents.";
    private static String OCCURRENCES_TYPE_DESCRIPTION = "The total number of times the %s \"%s\" was found to have field type %s across all documents.";
    private static String ELEMENT_OCCURRENCES_DESCRIPTION = "The total number of elements of \"%1s\" that were found with type %2s across all documents.";

    private static String GLOBAL_PROBABILITY_DESCRIPTION = "The global (path) probability of this field.";
    private static String GLOBAL_TYPE_PROBABILITY_DESCRIPTION = "The global (path) probability of this field type.";
    private static String GLOBAL_ELEMENT_TYPE_PROBABILITY_DESCRIPTION = "The global (path) probability of this array element type.";

    private static String DOCUMENT_PROBABILITY_DESCRIPTION =
            "This represents the probability that a document contains this field \"%1s\".";
    /**
     * Arguments for this and the next five formats: the parent path, the field name, then the
     * parent path again.
     */
    private static String SUBDOCUMENT_PROBABILITY_DESCRIPTION =
            "This represents the probability with which the sub-document \"%s\" contains a field \"%s\"." +
            "\n\nNote: This is subtly different from the Member-of-Parent Probability, which considers the member probability across all found " +
            "instances (i.e. not just Object instances) of the parent field \"%s\".";
    private static String OBJECT_ELEMENT_PROBABILITY_DESCRIPTION =
            "This represents the probability with which an Object element of \"%s\" contains a field \"%s\"." +
            "\n\nNote: This is subtly different from the Member-of-Element Probability, which considers the member probability across all found " +
                    "elements (i.e. not just Object elements) of the array \"%s\".";
    private static String IN_ARRAY_PROBABILITY_DESCRIPTION =
            "This represents the probability with which the array \"%s\" contains an element \"%s\"." +
            "\n\nNote: This is subtly different from the Element-of-Parent probability, which considers the member probability across all found " +
                    "instances (i.e. not just Array instances) of the parent field \"%s\".";

    private static String MEMBER_OF_PARENT_PROBABILITY_DESCRIPTION =
            "This represents the probability that the parent field \"%s\" contains a field \"%s\"." +
            "\n\nNote: This is subtly different from the In-Subdocument Probability, which only considers the member probability across Object instances of the parent field \"%s\".";
    private static String MEMBER_OF_ELEMENT_PROBABILITY_DESCRIPTION =
            "This represents the probability that an element of \"%s\" contains a field \"%s\"." +
            "\n\nNote: This is subtly different from the In-Object-Element Probability, which only considers the element probability across Object elements of the array \"%s\".";
    private static String ELEMENT_OF_PARENT_PROBABILITY_DESCRIPTION =
            "This represents the probability that the parent field \"%s\" contains an element \"%s\"." +
            "\n\nNote: This is subtly different from the In-Array Probability, which only considers the member probability across Array instances of the parent field \"%s\".";

    private static String FIELD_TYPES_DESCRIPTION = "The different field types the %s \"%s\" was found to have across documents.";
    /**
     * Used as a description prefix with no space before the type name, giving for example "Field
     * type :" followed by the name.
     */
    private static String FIELD_TYPE_LABEL = "Field type :";
    private static String ARRAY_ELEMENT_TYPE_LABEL = "Array element type :";
    /**
     * Arguments: the field path, then the type name; the element variant below takes the same
     * pair.
     */
    private static String TYPE_PROBABILITY_DESCRIPTION = "The probability with which the field \"%s\" was found to have type %s, across all documents.";
    private static String ELEMENT_TYPE_PROBABILITY_DESCRIPTION = "The probability with which an element of array \"%1s\" is found to be of type %2s.";

    /**
     * Arguments for this group: 'elements' or 'instances', then the array path.
     */
    private static String AVERAGE_ELEMENTS_DESCRIPTION = "The average number of elements contained in Array %s of \"%s\".";
    private static String TOTAL_ELEMENTS_DESCRIPTION = "The total number of elements found across all Array %s of \"%s\".";
    private static String ELEMENT_TYPES_DESCRIPTION = "The various element types found across all Array %s of \"%s\".";

    private static String CONTAINING_DOCS_DESCRIPTION = "The number of documents that contain \"%s\".";
    private static String CONTAINING_DOCS_TYPE_DESCRIPTION = "The number of documents that contain \"%s\" with type %s.";
    private static String CONTAINING_DOCS_ELEMENT_TYPE_DESCRIPTION = "The number of documents that contain elements of \"%s\" with type %s.";

    /**
     * The single argument in this group is the node's type name.
     */
    private static String MIN_VALUE_DESCRIPTION = "The minimum value found in all %s instances of this field.";
    private static String MAX_VALUE_DESCRIPTION = "The maximum value found in all %s instances of this field.";
    private static String AVERAGE_VALUE_DESCRIPTION = "The average value found in all %s instances of this field.";

    private static String ZERO_COUNT_DESCRIPTION = "The number of times %s instances of this field were 0 across all documents.";
    private static String EMPTY_STRING_DESCRIPTION = "The number of String instances of this field that are empty.";
    static String WHITESPACE_STRING_DESCRIPTION = "The number of String instances of this field that contain only white-space.";
    static String TRUE_BOOL_DESCRIPTION = "The number of Bool instances of this field that are true.";
    static String FALSE_BOOL_DESCRIPTION = "The number of Bool instances of this field that are false.";


    /**
     * Sink for one row. The label and the description may be null and the value may be empty, as
     * the distribution rows use them.
     */
    protected abstract void addRow(String label, String value, String description);

    /**
     * Rows depend on where the field sits: the root gets document counts, and any other field gets
     * path, counts and the probabilities for its position. All fields then get the distribution
     * and, with exactly one type, that type's nested rows.
     */
    public SchemaStatsBuilder buildFieldStats(FieldNode field, Analysis analysis) {
        // Handle root node.
        if (field.isRoot()) {
            // Root rows: the root's total count, then analysis.getSizeBytes(), shown as 'unknown'
            // when negative. Both rows are worded for a view or a collection depending on the
            // analysis source.
            addRow("Number of Matching Documents Analyzed", String.valueOf(field.getTotalCount()),
                    analysis.getSource().isView() ? MATCHING_DOCS_VIEW_DESCRIPTION : MATCHING_DOCS_COLLECTION_DESCRIPTION);
            addRow("Total Number of Documents in " + (analysis.getSource().isView() ? "View" : "Collection"),
                    analysis.getSizeBytes() < 0 ? "unknown" : String.valueOf(analysis.getSizeBytes()),
                    analysis.getSource().isView() ? TOTAL_DOCS_VIEW_DESCRIPTION : TOTAL_DOCS_COLLECTION_DESCRIPTION);
        } else {
            // Show field path.
            String keyName = SchemaDetailPanel.truncateName(field.getPath());
            // The path is shown truncated to 40 characters through truncateName.
            addRow(PATH_NAME_LABEL, keyName, FIELD_PATH_DESCRIPTION);

            // Show occurrence count.
            String typeName = field.isArrayElement() ? "element" : "field";
            // Example: an element at path 'tags' gives "The total number of times the element
            // "tags" was found across all documents."
            addRow(TOTAL_OCCURRENCES_LABEL, String.valueOf(field.getTotalCount()), String.format(OCCURRENCES_DESCRIPTION, typeName, keyName));

            // Show document count.
            addRow(TOTAL_CONTAINING_DOCUMENTS, String.valueOf(field.getDocumentCount()), String.format(CONTAINING_DOCS_DESCRIPTION, keyName));

            // Show global probability.
            addRow(GLOBAL_PROBABILITY_LABEL, formatPercent(field.getRatio()), GLOBAL_PROBABILITY_DESCRIPTION);

            // Check and handle parent.
            FieldNode parent = field.getParentField();
            // No parent, or a root parent, means a top-level field, which gets a single
            // In-Document row; deeper fields get two rows picked by the checks below.
            if (parent == null || parent.isRoot()) {
                addRow("In-Document Probability", formatPercent(field.getProbability()), String.format(DOCUMENT_PROBABILITY_DESCRIPTION, SchemaDetailPanel.truncateName(field.getSourceName())));
            } else {
                // Handle object element.
                if (parent.isArrayElement()) {
                    // Present the in-object-element probability of the Object element containing the field.
                    String parentName = SchemaDetailPanel.truncateName(parent.getPath());

                    // The parent being an array element is checked before the field being one, so
                    // such a field always gets these Object-element rows, even if it is an element
                    // itself.
                    addRow("In-Object-Element Probability", formatPercent(field.getProbability()),
                            String.format(OBJECT_ELEMENT_PROBABILITY_DESCRIPTION, parentName, SchemaDetailPanel.truncateName(field.getSourceName()), parentName));

                    // Present the member probability of the field in the parent Object element.
                    addRow("Member-of-Element Probability", formatPercent(field.getParentProbability()), String.format(MEMBER_OF_ELEMENT_PROBABILITY_DESCRIPTION, parentName, SchemaDetailPanel.truncateName(field.getSourceName()), parentName));
                } else {
                    // Under a parent that is not an element, an element gets the array rows and a
                    // plain member gets the sub-document rows. In each pair, the first row shows
                    // getProbability and the second getParentProbability.
                    if (field.isArrayElement()) {
                        // Current field is an element - present the element-in-array probability of this element occurring in the
                        // parent array.
                        String parentName = SchemaDetailPanel.truncateName(parent.getPath());
                        addRow("In-Array Probability", formatPercent(field.getProbability()), String.format(IN_ARRAY_PROBABILITY_DESCRIPTION, parentName, SchemaDetailPanel.truncateName(field.getSourceName()), parentName));

                        // Present the member probability of the element in the parent field.
                        addRow("Element-of-Parent Probability", formatPercent(field.getParentProbability()), String.format(ELEMENT_OF_PARENT_PROBABILITY_DESCRIPTION, parentName, SchemaDetailPanel.truncateName(field.getSourceName()), parentName));
                    } else {
                        // Present the in-subdocument probability of the parent field containing this field.
                        String parentName = parent.getPath();
                        // In this branch parentName is the full path, not truncated as in the
                        // other branches.
                        addRow("In-Subdocument Probability", formatPercent(field.getProbability()), String.format(SUBDOCUMENT_PROBABILITY_DESCRIPTION, parentName, SchemaDetailPanel.truncateName(field.getSourceName()), parentName));

                        // Present the member probability of the field in the parent field.
                        addRow("Member-of-Parent Probability", formatPercent(field.getParentProbability()), String.format(MEMBER_OF_PARENT_PROBABILITY_DESCRIPTION, parentName, SchemaDetailPanel.truncateName(field.getSourceName()), parentName));
                    }
                }
            }
        }

        // Indicate distribution (occurrences vs types)
        addDistribution(field);

        // Check if a single type was found for the field.
        // If so, print the nested stats of the type.
        if (field.getChildren().size() == 1) {
            // With exactly one type, the field's rows continue with that type's nested rows,
            // labelled with the field path; with more types, only the distribution lists them.
            TypedNode Typed = (TypedNode) field.getChildren().stream().findFirst().get();

            // Show stats for individual type.
            addNestedStats(Typed, SchemaDetailPanel.truncateName(field.getPath()));
        }


        return this;
    }


    /**
     * Rows for a type found inside an array, named after the owning array field. The order is type
     * line, name, path, element type, counts, probabilities, distribution, then nested rows.
     */
    public SchemaStatsBuilder buildElementSummary(TypedNode typed, FieldNode parent) {
        String keyName = SchemaDetailPanel.truncateName(parent.getPath());
        String name = SchemaDetailPanel.truncateName(parent.getSourceName());

        // Show type.
        addRow("Type", "Summary of array elements", String.format(ELEMENT_SUMMARY_DESCRIPTION, typed.getTypeName(), keyName));

        // Show field path.
        addRow("Name", name, FIELD_NAME_DESCRIPTION);
        addRow(PATH_NAME_LABEL, keyName, FIELD_PATH_DESCRIPTION);

        // Show array element type.
        addRow("Array Element Type", typed.getTypeName(), ARRAY_ELEMENT_TYPE_LABEL + typed.getTypeName());

        // Show occurrence count.
        addRow("Total Occurrences", String.valueOf(typed.getTotalCount()), String.format(ELEMENT_OCCURRENCES_DESCRIPTION, keyName, typed.getTypeName()));

        // Show document count.
        addRow(TOTAL_CONTAINING_DOCUMENTS, String.valueOf(typed.getDocumentCount()), String.format(CONTAINING_DOCS_ELEMENT_TYPE_DESCRIPTION, keyName, typed.getTypeName()));

        // Show global probability.
        addRow(GLOBAL_PROBABILITY_LABEL, formatPercent(typed.getRatio()), GLOBAL_ELEMENT_TYPE_PROBABILITY_DESCRIPTION);

        // Show this probability.
        addRow(ELEMENT_TYPE_PROBABILITY_LABEL, formatPercent(typed.getTypeRatio()), String.format(ELEMENT_TYPE_PROBABILITY_DESCRIPTION, keyName, typed.getTypeName()));

        // Show distribution.
        addDistribution((CommentedNode) typed);

        // Show array info.
        addNestedStats(typed, keyName);
        return this;
    }


    /**
     * Adds nothing, not even the title, when ChartFactory fills no series. Otherwise it adds an
     * optional title row (empty value, no description) and one row per entry with a null label.
     */
    private void addDistribution(CommentedNode commentedNode) {
        List<SeriesEntry> series = new ArrayList<>();
        Optional<String> title = ChartFactory.getDistributionTitle(commentedNode);
        ChartFactory.fillDistribution(commentedNode, series);
        if (series.isEmpty()) return;

        if (title.isPresent()) {
            addRow(title.get(), "", null);
        }

        // Show occurrences of types.
        for (SeriesEntry entry : series) {
            // An entry keyed by NOT_SET_LABEL describes the share of instances where the field is
            // missing, and other keys are type names; values are Numbers formatted by
            // TextUtils.formatProbability.
            if (entry.getKey() == SchemaDetailPanel.NOT_SET_LABEL) {
                addRow(null, "This field does not occur with " + TextUtils.formatProbability(((Number) entry.getValue()).doubleValue())
                        + " probability.", null);
            } else {
                addRow(null, "The type '" + entry.getKey() + "' occurs with " + TextUtils.formatProbability(((Number) entry.getValue()).doubleValue())
                        + " probability.", null);
            }
        }
    }


    /**
     * The wording of the type row follows the node's class: ObjectNode gives 'Sub-document
     * instance', ArrayNode gives 'Array instance', and any other class gives '<type name>
     * instance'.
     */
    public SchemaStatsBuilder buildTypedStats(TypedNode Typed, FieldNode parent) {
        // Names come from the owning field: keyName is its truncated path and name its truncated
        // source name.
        String keyName = SchemaDetailPanel.truncateName(parent.getPath());
        String name = SchemaDetailPanel.truncateName(parent.getSourceName());

        // Show key and path.
        String type;
        String description;
        if (Typed instanceof ObjectNode) {
            description = String.format(INSTANCES_WHERE_DESCRIPTION, keyName, "a sub-document");
            type = "Sub-document instance";
        } else if (Typed instanceof ArrayNode) {
            // Example: with key "a.b", an ArrayNode yields "This represents the instances where
            // "a.b" is an array."
            description = String.format(INSTANCES_WHERE_DESCRIPTION, keyName, "an array");
            type = "Array instance";
        } else {
            // Other types read "is of type <type name>" in the description.
            description = String.format(INSTANCES_WHERE_DESCRIPTION, keyName, "of type " + Typed.getTypeName());
            type = Typed.getTypeName() + " instance";
        }
        // The rows after these use the typed node's own counts and ratios, with 'element' in the
        // occurrence wording when the owning field is an array element, then add its distribution
        // and nested rows.
        addRow("Type", type, description);
        addRow("Name", name, FIELD_NAME_DESCRIPTION);
        addRow(PATH_NAME_LABEL, keyName, FIELD_PATH_DESCRIPTION);

        // Show named type.
        addRow("Field Type", Typed.getTypeName(), FIELD_TYPE_LABEL + Typed.getTypeName());

        // Show occurrence count.
        addRow("Total Occurrences", String.valueOf(Typed.getTotalCount()), String.format(OCCURRENCES_TYPE_DESCRIPTION, parent.isArrayElement() ? "element" : "field", keyName, Typed.getTypeName()));

        // Show document count.
        addRow(TOTAL_CONTAINING_DOCUMENTS, String.valueOf(Typed.getDocumentCount()), String.format(CONTAINING_DOCS_TYPE_DESCRIPTION, keyName, Typed.getTypeName()));

        // Show global probability.
        addRow(GLOBAL_PROBABILITY_LABEL, formatPercent(Typed.getRatio()), GLOBAL_TYPE_PROBABILITY_DESCRIPTION);

        // Show type probability.
        addRow(TYPE_PROBABILITY_LABEL, formatPercent(Typed.getTypeRatio()), String.format(TYPE_PROBABILITY_DESCRIPTION, keyName, Typed.getTypeName()));

        // Show distribution.
        addDistribution((CommentedNode) Typed);

        // Show array info.
        addNestedStats(Typed, keyName);

        return this;
    }

    /**
     * Adds size rows only for arrays. It then always lets StatsRowsVisitor add further rows
     * through this builder for the node.
     */
    public SchemaStatsBuilder addNestedStats(TypedNode Typed, String keyName) {
        // Show arrays info.
        if (Typed instanceof ArrayNode) {
            ArrayNode array = (ArrayNode) Typed;
            // 'elements' for an array nested in an array, 'instances' otherwise; the word fills
            // the first slot of both descriptions below.
            String propKey = array.isInArray() ? "elements" : "instances";
            // Example: an average of 2.5 prints as 2.50 with "%1.2f", and a top-level array at
            // 'tags' reads "The average number of elements contained in Array instances of
            // "tags"."
            addRow(AVERAGE_ELEMENTS_LABEL, String.format("%1.2f", array.getAverageCount()), String.format(AVERAGE_ELEMENTS_DESCRIPTION, propKey, keyName));
            addRow(TOTAL_ELEMENTS_LABEL, String.valueOf(array.getElementCount()), String.format(TOTAL_ELEMENTS_DESCRIPTION, propKey, keyName));
        }

        // Show element probabilities.
        Typed.accept(new StatsRowsVisitor(this, Typed));
        return this;
    }


    /**
     * Converts a fraction to a percent with one decimal and a literal % sign: 0.25 gives 25.0% and
     * 1.0 gives 100.0%. The decimal mark follows the default locale.
     */
    private static String formatPercent(double val) {
        return String.format("%1.1f%%", val * 100);
    }


    /**
     * Adds four rows named from the stats label; a label X gives 'Minimum X', 'Maximum X',
     * 'Average X' and 'X is 0'. Values are printed with String.valueOf, and the descriptions name
     * the node's type.
     */
    public SchemaStatsBuilder addHistogramStats(TypedNode typed, HistogramStats stats) {
        addRow("Minimum " + stats.getLabel(), String.valueOf(stats.getMinimum()), String.format(MIN_VALUE_DESCRIPTION, typed.getTypeName()));
        addRow("Maximum " + stats.getLabel(), String.valueOf(stats.getMaximum()), String.format(MAX_VALUE_DESCRIPTION, typed.getTypeName()));
        addRow("Average " + stats.getLabel(), String.valueOf(stats.getAverage()), String.format(AVERAGE_VALUE_DESCRIPTION, typed.getTypeName()));
        addRow(stats.getLabel() + " is 0", String.valueOf(stats.getZeroCount()), String.format(ZERO_COUNT_DESCRIPTION, typed.getTypeName()));

        return this;
    }

}
