/*
 * Single-method test on any object, usable as a lambda target.
 */
package app.utils.connman;

public interface ObjectPredicate {
    boolean matches(Object o);
}
