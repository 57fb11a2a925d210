package t3.utils.explain2;

/**
 * Thrown when a coordinate lies outside the part of the diagram a canvas covers.
 */
public class ViewportException extends RuntimeException {

    /**
     * Unchecked, so rendering methods need not declare it.
     */
    public ViewportException(String message) {
        super(message);
    }
}
