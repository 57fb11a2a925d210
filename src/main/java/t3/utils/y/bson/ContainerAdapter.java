package t3.utils.y.bson;

/**
 * Wraps a container value as a sized, iterable list of its elements.
 */
public interface ContainerAdapter
{
  /**
   * Implementations cast value to the container type they are registered for.
   */
  public ValueList wrap( Object value );
}
