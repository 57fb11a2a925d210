/*
 * Result marker with no state, so instances differ only by identity.
 */
package utils.sqlexport.mongomappings;

public class CheckResult {
}
