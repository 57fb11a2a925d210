/*
 * Export name provider for choosing a source collection or view, giving an empty prompt and a
 * fixed title.
 */
package app.schema.docgen;

import t3.utils.export.ExportNameProvider;

class SourceSelectionText implements ExportNameProvider {
    final SchemaAnalysisTab dialog;

    SourceSelectionText(SchemaAnalysisTab dialog) {
        this.dialog = dialog;
    }

    @Override
    public String getPrompt() {
        return "";
    }

    @Override
    public String getTitle() {
        return "Select a source collection or view";
    }
}
