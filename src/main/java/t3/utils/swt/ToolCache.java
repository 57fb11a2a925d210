package t3.utils.swt;

/**
 * The place a tools panel keeps what it found out about the MongoDB tools; the panel declares one
 * but reads nothing from it yet, so it holds nothing.
 */
public class ToolCache {
}
