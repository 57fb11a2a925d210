package t3.common.proxy;

/**
 * How a proxy is chosen when none is configured by hand: the system's proxy, or none at all.
 */
public enum ProxyMode {
    /**
     * Asks the system's proxy selector which proxy to use for the licence portal's address.
     */
    SYSTEM,
    /**
     * Connects directly, even when proxy use is switched on.
     */
    NO_PROXY
}
