package t3.utils.export;

/**
 * Where an export writes or an import reads: a file, or the application's shell.
 */
public interface IoContainer {

    /**
     * @return The container's type name, saved with it
     */
    String getType();
}
