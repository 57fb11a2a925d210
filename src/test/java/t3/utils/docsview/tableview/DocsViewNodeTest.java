package t3.utils.docsview.tableview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.document.DocumentContainer;
import t3.utils.codec.DocumentConverter;

/**
 * The table view of query results: one row per document, one column per field found in any
 * document, and rows ordered by a column's values on request.
 */
class DocsViewNodeTest {

    private static DocumentContainer results(Document... docs) {
        DocumentContainer container = DocumentContainer.of("people");
        for (Document doc : docs) {
            container.add(DocumentConverter.toStrictObject(doc));
        }
        return container;
    }

    /**
     * Reads each row's name cell in row order; a row without one gives "null" through
     * String.valueOf.
     */
    private static List<String> names(DocsViewNode node) {
        ColumnDefinition name = node.findColumn("name").orElseThrow();
        return node.getChildrenByKey().stream()
                .map(row -> String.valueOf(name.findField(row).map(f -> f.getValue()).orElse(null)))
                .collect(Collectors.toList());
    }

    @Test
    void rowsPerDocumentAndColumnsPerField() {
        // The two documents share only _id, so the columns are the union of their fields.
        DocsViewNode node = DocsViewNode.forDocument(results(
                new Document("_id", 1).append("name", "bo"),
                new Document("_id", 2).append("age", 7)));

        assertEquals(2, node.getChildrenByKey().size());
        List<String> columns = node.getChildren().stream().map(ColumnDefinition::getName).collect(Collectors.toList());
        // containsAll rather than equality, since _id is a column too.
        assertTrue(columns.containsAll(List.of("name", "age")), columns.toString());
    }

    @Test
    void sortingByNameOrdersTheRows() {
        DocsViewNode node = DocsViewNode.forDocument(results(
                new Document("_id", 1).append("name", "cy"),
                new Document("_id", 2).append("name", "al"),
                new Document("_id", 3).append("name", "bo")));

        // The sorted result is the returned node, and the checks use that node.
        DocsViewNode sorted = node.sortByName("name", SortOrder.Ascending);

        assertEquals(List.of("al", "bo", "cy"), names(sorted));
        // Natural restores insertion order (cy, al, bo) even when called on the already sorted
        // node.
        assertEquals(List.of("cy", "al", "bo"), names(sorted.sortByName("name", SortOrder.Natural)));
    }
}
