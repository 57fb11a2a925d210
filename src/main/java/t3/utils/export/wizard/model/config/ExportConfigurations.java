package t3.utils.export.wizard.model.config;

/**
 * The export configurations of the kinds of documents view, with no source set yet.
 */
public final class ExportConfigurations {

    private ExportConfigurations() {
    }

    /** For a view of documents handed to it. */
    public static ExportConfiguration forDocuments() {
        return new ExportConfiguration("Documents");
    }

    /** For a view of an array's elements. */
    public static ExportConfiguration forArray() {
        return new ExportConfiguration("Array");
    }

    /** For a view of a find query's results. */
    public static ExportConfiguration forFind() {
        return new ExportConfiguration("Query");
    }

    /** For a view of an aggregation's results. */
    public static ExportConfiguration forAggregate() {
        return new ExportConfiguration("Aggregation");
    }
}
