package t3.utils.explain.view.base;

import t3.utils.explain.ExplainPlan;
import t3.utils.explain2.Area;

/**
 * The header node of the plan: the query's result and its total running time.
 */
public abstract class HeaderView extends BaseNode {

    protected HeaderView(Area parent) {
        super(parent);
    }

    /** The explained plan that is drawn. */
    public ExplainPlan getModel() {
        return getFactoryHost().getModel();
    }

    /** Milliseconds the whole query took, or -1 when unknown. */
    public long getTotalMillis() {
        return getModel().getTotalMillis();
    }

    public abstract void setText(String text);
}
