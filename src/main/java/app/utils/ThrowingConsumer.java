/*
 * A Consumer-like callback whose accept may throw any Throwable, checked exceptions included.
 */
package app.utils;

@FunctionalInterface
public interface ThrowingConsumer<T>
{

  void accept(T element) throws Throwable;
}
