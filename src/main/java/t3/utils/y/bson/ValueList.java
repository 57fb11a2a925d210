/*
 * Iterable container view with an element count, as produced by a ContainerAdapter's wrap.
 */
package t3.utils.y.bson;

public interface ValueList extends Iterable
{
  public int getSize();

}
