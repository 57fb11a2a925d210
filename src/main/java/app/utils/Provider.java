package app.utils;

/**
 * Reads and writes the elements of a {@link ServiceType} (a tool option) for
 * {@link ModuleBindings}.
 */
public interface Provider extends DocsStateConverter<ServiceType> {
}
