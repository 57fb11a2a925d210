package t3.bundled;

/**
 * Anchor of the bundled tools and shells: they are classpath resources in this class's package.
 */
public final class BundledToolsContext {

    /**
     * No instances are made; only the class and its package are used.
     */
    private BundledToolsContext() {
    }
}
