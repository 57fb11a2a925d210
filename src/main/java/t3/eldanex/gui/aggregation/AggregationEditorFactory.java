package t3.eldanex.gui.aggregation;

import java.util.Map;

import app.utils.AppFeature;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

/**
 * Factory class to easily create Aggregation components.
 */
public class AggregationEditorFactory extends AbstractQueryBuilder {

    /**
     * No-argument constructor; the properties are left to the superclass defaults.
     */
    public AggregationEditorFactory() {
    }

    /**
     * Constructor.
     * @param properties properties
     */
    public AggregationEditorFactory(Map properties) {
        super(properties);
    }

    /**
     * Kind number this factory reports to the query builder framework.
     */
    @Override
    public int getKind() {
        return 3;
    }

    @Override
    public String getType() {
        // Type name reported to the framework; it must stay stable for lookups that match on it.
        return "AggregationComposite";
    }

    @Override
    public AppFeature getAppFeature() {
        // The editor is tied to this feature, so licensing checks for it govern this factory.
        return AppFeature.AGGREGATION_EDITOR;
    }

    /**
     * Creates a new aggregation composite.
     *
     * @param parent the container
     * @return a new aggregation editor object
     */
    public AggregationEditorPanel createEditor(TabContext parent) {
        return new AggregationEditorPanel(this, parent);
    }

    /**
     * Generic entry point; it delegates so both paths build the same panel.
     */
    @Override
    public ActionCallback create(TabContext parent) {
        return createEditor(parent);
    }

}
