/*
 * Turns an arbitrary object into a label string.
 */
package app.utils.connman;

public interface ObjectLabeler {
   String getLabel(Object object);
}
