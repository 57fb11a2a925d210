/*
 * Describes a schema-analysis tab to the tab framework: type name "AnalysisTab", version 1, the
 * SCHEMA_EXPLORER feature, and a live SchemaAnalysisTab created for a TabContext when a view is
 * requested; the Map constructor passes state to the superclass.
 */
package app.schema.docgen;

import java.util.Map;

import app.utils.AppFeature;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

public class AnalysisTab extends AbstractQueryBuilder {
    public AnalysisTab() {
    }

    public AnalysisTab(Map map) {
        super(map);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "AnalysisTab";
    }

    @Override
    public AppFeature getAppFeature() {
        return AppFeature.SCHEMA_EXPLORER;
    }

    public SchemaAnalysisTab createTab(TabContext context) {
        return new SchemaAnalysisTab(this, context);
    }

    @Override
    public ActionCallback createView(TabContext context) {
        return this.createTab(context);
    }
}
