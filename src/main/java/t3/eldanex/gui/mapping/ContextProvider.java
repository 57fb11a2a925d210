package t3.eldanex.gui.mapping;

import t3.utils.state.AbstractQueryBuilder;

/**
 * The saved state of a mapping editor: its model (as {@code Model.toMap()} writes it) and the
 * import options for SQL NULLs and bad values.
 */
class ContextProvider extends AbstractQueryBuilder {

    ContextProvider(QueryMappingEditor editor) {
        put("model", editor.getModel().toMap());
        // Stored as enum names, so a renamed constant no longer matches states saved earlier.
        put("nullFieldStrategy", editor.getExportOptions().getNullFieldStrategy().name());
        put("badFieldStrategy", editor.getExportOptions().getBadFieldStrategy().name());
    }

    @Override
    public String getType() {
        return "QueryMappingEditor";
    }
}
