package app.utils.connman;

/**
 * What a versioned connection configuration is read for.
 */
public interface ConfigOwner {
}
