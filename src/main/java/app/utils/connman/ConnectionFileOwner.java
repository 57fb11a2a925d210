package app.utils.connman;

/**
 * What a connection file of an older format is read and upgraded for.
 */
public interface ConnectionFileOwner extends ConfigOwner {
}
