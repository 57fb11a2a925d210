/*
 * Values returned by `getOperatingSystem`; `Unknown` covers every other system.
 */
package t3.platform;

public enum OperatingSystem {
    Windows, Linux, Mac, Unknown
}
