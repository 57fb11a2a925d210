package app.utils.connman;

/**
 * The server reached is a member of a replica set that the connection does not address as such.
 */
public class ReplicaMemberException extends ConnectionException {

    public ReplicaMemberException(final String message) {
        super(message);
    }

    /**
     * The cause comes first here, the other way round from Throwable's (message, cause).
     */
    public ReplicaMemberException(final Throwable cause, final String message) {
        super(cause, message);
    }
}
