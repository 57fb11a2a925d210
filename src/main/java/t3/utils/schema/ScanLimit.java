/*
 * Shared cap for one limited merge: fields created versus limit.
 */
package t3.utils.schema;

class ScanLimit {

	int limit;

	int count;
}
