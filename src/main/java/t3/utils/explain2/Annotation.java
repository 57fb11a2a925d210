package t3.utils.explain2;

/**
 * Something attached to a diagram element to explain it, such as a {@link Note}.
 */
public abstract class Annotation {
}
