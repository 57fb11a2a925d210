package t3.utils.document;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldRegistry;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;
import app.veltavio.RowMappingOptions;
import t3.utils.export.sql.EmptyDocumentException;
import t3.utils.export.sql.NullFieldStrategy;
import t3.veltavio.options.ExportOptions;

/**
 * Makes the document of one row of an import from SQL from its converted fields, by the import's
 * settings: fields with a null value are written as null or left out, and, where allowed, dotted
 * names (e.g. name.first) become fields of embedded documents.
 */
public class DocumentBuilder {

    private final RowMappingOptions settings;

    public DocumentBuilder(RowMappingOptions settings) {
        this.settings = settings;
    }

    /**
     * @throws EmptyDocumentException when no field is left for the document
     * @throws app.utils.document.MongoFieldNameException when a field name is invalid
     */
    public Document2 build(List<DocumentField> fields) throws EmptyDocumentException {
        ExportOptions options = settings.getOptions();
        List<DocumentField> kept = new ArrayList<>();
        for (DocumentField field : fields) {
            if (field.getValue() == null && !field.isCollection()) {
                if (options.getNullFieldStrategy() == NullFieldStrategy.SKIP_FIELD) {
                    continue;
                }
                field.setFieldType(FieldType.NULL);
            }
            kept.add(field);
        }
        if (kept.isEmpty()) {
            throw new EmptyDocumentException("the row gives no fields", null);
        }
        new FieldRegistry(settings).register(kept.stream().map(DocumentField::getName).collect(Collectors.toList()));

        Document2 document = new Document2();
        for (DocumentField field : kept) {
            ObjectField parent = document;
            String name = field.getName();
            if (options.isAllowSubDocuments() && name.contains(".")) {
                String[] parts = name.split("\\.");
                for (int i = 0; i < parts.length - 1; i++) {
                    DocumentField child = parent.getChild(parts[i]);
                    if (!(child instanceof ObjectField)) {
                        child = new ObjectField(parts[i]);
                        parent.addField(child);
                    }
                    parent = (ObjectField) child;
                }
                field.setName(parts[parts.length - 1]);
            }
            parent.addField(field);
        }
        return document;
    }
}
