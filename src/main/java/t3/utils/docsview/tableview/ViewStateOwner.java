package t3.utils.docsview.tableview;

import java.util.Optional;

import app.utils.docsview.ViewLevelPath;

/**
 * What a table's saved view state belongs to: the source of the documents shown (a document
 * container, whose storage token names the collection) and the level within them, empty for the
 * documents themselves.
 */
public class ViewStateOwner {

    private final Object source;
    private final ViewLevelPath fieldPath;

    public ViewStateOwner(Object source, ViewLevelPath fieldPath) {
        this.source = source;
        this.fieldPath = fieldPath;
    }

    /** The table's level: its source and, below the documents, its field path. */
    public static ViewStateOwner of(DocsViewNode node) {
        return new ViewStateOwner(node.getRoot().getSource(), node.getFieldPath());
    }

    public Object getSource() {
        return source;
    }

    /** The field path below the documents; empty at the documents' own level. */
    public Optional<ViewLevelPath> getFieldPath() {
        return fieldPath == null || fieldPath.isEmpty() ? Optional.empty() : Optional.of(fieldPath);
    }

    public String getFieldPathString() {
        return getFieldPath().map(p -> p.pathRelativeTo(null)).orElse("");
    }
}
