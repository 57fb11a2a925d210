package t3.utils.explain2;

/**
 * A part of the plan diagram that knows the host it renders for.
 */
public abstract class PlanComponent {
    /**
     * Null until setFactoryHost is called; nothing here sets it.
     */
    private FactoryHost factoryHost;

    public FactoryHost getFactoryHost() {
        return factoryHost;
    }

    public void setFactoryHost(FactoryHost factoryHost) {
        this.factoryHost = factoryHost;
    }
}
