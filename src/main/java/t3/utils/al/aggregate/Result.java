/*
 * Node of a result tree that resolves to a plain value and reports two flags.
 */
package t3.utils.al.aggregate;

interface Result
{
    Object resolve();

    boolean isCursor();

    boolean isRow();
}
