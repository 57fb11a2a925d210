package t3.utils.tools;

/**
 * The external tools the controller offers to the views. The views reach it through
 * {@code Indexer.getToolSet()}; no member of it is asked for yet.
 */
public interface ToolSet {
}
