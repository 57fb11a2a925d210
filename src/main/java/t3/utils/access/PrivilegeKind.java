/*
 * Possible kinds of a PrivilegeEntry; UNKNOWN is its default value.
 */
package t3.utils.access;

public enum PrivilegeKind { 
	BUILTIN, USER, UNKNOWN
}
