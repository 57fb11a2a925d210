package app.utils;

import java.util.List;

import app.utils.document.Document2;
import app.utils.document.DocumentField;
import t3.utils.schema.SchemaScanner;
import t3.utils.sqlexport.fieldtypes.MappingContext;
import t3.utils.sqlexport.fieldtypes.ObjectSchema;

/**
 * Works out the schema of a set of documents: the fields they hold and the types seen in each.
 */
public final class SchemaAnalyzer {

    private SchemaAnalyzer() {
    }

    /**
     * Merges the documents into one schema and maps it to a root mapping context whose object
     * schema holds one child per top-level field.
     *
     * @param name the name of the root mapping
     * @param documents the documents to analyze
     * @param inferType whether each field's type is the one observed in the documents
     * @param typed whether a field gets one type per observed type, rather than only the first
     * @param includeNull whether null counts as a type
     */
    public static MappingContext analyze(String name, List<Document2> documents, boolean inferType, boolean typed,
            boolean includeNull) {
        // The documents are first merged into one schema document, whose fields are then mapped as
        // analyzeSchema does.
        return analyzeSchema(name, SchemaScanner.mergeAll(documents, false), inferType, typed, includeNull);
    }

    /**
     * Maps documents already merged into one schema (by {@link SchemaScanner}) as
     * {@link #analyze} does.
     */
    public static MappingContext analyzeSchema(String name, Document2 schema, boolean inferType, boolean typed,
            boolean includeNull) {
        ObjectSchema rootSchema = new ObjectSchema();
        // The root has a null parent. Every top-level field becomes a child created with this root
        // as its parent.
        MappingContext root = new MappingContext(null, name, rootSchema);
        // Only the schema's top-level fields are added here. A schema with no fields gives a root
        // with no children.
        for (DocumentField field : schema.getFields()) {
            rootSchema.addChild(MappingContext.createNodeWithTypes(root, field, inferType, typed, includeNull));
        }
        return root;
    }
}
