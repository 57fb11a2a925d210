package t3.utils.as;

/**
 * Which end of a transfer or comparison something belongs to.
 */
public enum EndpointRole {
    SOURCE,
    TARGET
}
