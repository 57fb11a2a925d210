package t3.utils.explain2;

/**
 * Runs a pass over the laid-out elements of a plan before it is drawn.
 */
public abstract class AbstractLayouter extends PlanComponent {

    /** Visits every element of the group. */
    public abstract void layout(ElementSink root);
}
