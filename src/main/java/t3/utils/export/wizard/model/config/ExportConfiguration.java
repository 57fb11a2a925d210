package t3.utils.export.wizard.model.config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import t3.utils.export.node.ExportNode;

/**
 * What an export started from a documents view can read: the view's query, the documents selected
 * or read there, its cursor and its whole collection. The view sets those it has; a source
 * offered under a feature is offered only while its check passes.
 */
public class ExportConfiguration {

    private final String kind;

    public ExportNode querySource;
    public ExportNode selectedSource;
    public BooleanSupplier selectedAvailable = () -> true;
    public ExportNode cursorSource;
    public BooleanSupplier cursorAvailable = () -> true;
    public ExportNode collectionSource;
    public ExportNode cellsSource;
    public ExportNode documentsSource;

    private ExportNode chosen;

    public ExportConfiguration(String kind) {
        this.kind = kind;
    }

    /** What the view shows, such as "Query" or "Array", for titles. */
    public String getKind() {
        return kind;
    }

    /** The source the user chose to export, or null before the wizard finished. */
    public ExportNode getChosenSource() {
        return chosen;
    }

    public void setChoice(ExportNode source) {
        this.chosen = source;
    }

    /**
     * The sources on offer: selected documents first, then the read documents or cursor, the
     * query and the collection.
     */
    public List<ExportNode> getSources() {
        List<ExportNode> sources = new ArrayList<>();
        if (selectedSource != null && selectedAvailable.getAsBoolean()) {
            sources.add(selectedSource);
        }
        if (cellsSource != null) {
            sources.add(cellsSource);
        }
        if (cursorSource != null && cursorAvailable.getAsBoolean()) {
            sources.add(cursorSource);
        }
        if (documentsSource != null) {
            sources.add(documentsSource);
        }
        if (querySource != null) {
            sources.add(querySource);
        }
        if (collectionSource != null) {
            sources.add(collectionSource);
        }
        return sources;
    }
}
