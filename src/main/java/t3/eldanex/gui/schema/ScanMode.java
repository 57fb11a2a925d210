/*
 * Lists the six scan modes; no behaviour is attached to the constants here.
 */
package t3.eldanex.gui.schema;

public enum ScanMode {
	QUICK,
	FULL,
	FIRST,
	LAST,
	RANDOM,
	DO_NOT_SCAN
}
