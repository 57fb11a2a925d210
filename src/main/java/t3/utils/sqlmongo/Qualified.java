/*
 * Types that expose a qualifier count as qualified whenever it is non-null.
 */
package t3.utils.sqlmongo;

public interface Qualified {
    Qualifier getQualifier();

    default boolean isQualified() {
        return getQualifier() != null;
    }
}
