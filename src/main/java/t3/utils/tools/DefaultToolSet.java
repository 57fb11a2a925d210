package t3.utils.tools;

/**
 * The tool set of the desktop application.
 */
public class DefaultToolSet implements ToolSet {
}
