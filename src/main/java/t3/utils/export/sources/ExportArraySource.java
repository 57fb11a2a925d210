package t3.utils.export.sources;

import java.util.ArrayList;
import java.util.List;

import app.utils.document.Document2;
import app.utils.document.DocumentField;
import t3.utils.codec.DocumentConverter;
import t3.utils.export.node.ExportRequestFactory;
import t3.utils.export.node.ExportSourceType;
import t3.utils.export.node.ViewBoundSource;
import t3.utils.pylo.export.ListExport;
import t3.utils.pylo.export.QueryResultSet;

/**
 * The elements of an array shown in a view: embedded documents are exported as they are, other
 * values as documents of one field, "value".
 */
public class ExportArraySource extends ViewBoundSource {

    private final List<Object> values;

    public ExportArraySource(List<Object> values, String context, List columns, Object options) {
        // There is no connection or database. The context serves as the collection name, so it
        // names the node when not empty, and "Array elements" does otherwise.
        super(ExportSourceType.DOCUMENTS, "Array elements", null, null, context);
        // Copied, so later changes to the caller's list don't change what is exported.
        this.values = new ArrayList<>(values);
    }

    @Override
    public String getDescription() {
        return "The elements of the array";
    }

    @Override
    protected QueryResultSet createResultSet(ExportRequestFactory request) {
        List<Document2> documents = new ArrayList<>();
        // Example: elements 1 and {a: 2} export as {value: 1} and {a: 2}.
        for (Object value : values) {
            if (value instanceof Document2) {
                documents.add((Document2) value);
            } else if (value instanceof org.bson.Document) {
                documents.add(DocumentConverter.toStrictObject((org.bson.Document) value));
            } else {
                Document2 document = new Document2();
                // The field's type comes from the value itself, per element.
                document.addField(new DocumentField(document, "value", DocumentConverter.typeOf(value), value));
                documents.add(document);
            }
        }
        return new ListExport(documents, getLabel());
    }
}
