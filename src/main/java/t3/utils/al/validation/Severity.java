/*
 * Two issue levels; ErrorCollection keeps ERROR issues and discards WARNING ones.
 */
package t3.utils.al.validation;

public enum Severity {
	WARNING,
	ERROR
}
