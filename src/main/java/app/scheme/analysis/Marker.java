/*
 * Declares no members; implementing it adds only a type tag.
 */
package app.scheme.analysis;

public interface Marker { }
