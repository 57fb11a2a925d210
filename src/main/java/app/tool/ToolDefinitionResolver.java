package app.tool;

import t3.utils.executable.ToolDefinition;

/**
 * Resolves a tool definition by name.
 *
 */
public interface ToolDefinitionResolver {
    /**
     * Looks up a tool definition by name.
     */
    ToolDefinition resolveFlag(String someName);
}
