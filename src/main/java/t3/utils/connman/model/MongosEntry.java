package t3.utils.connman.model;

/**
 * A mongos router of a sharded cluster connection.
 */
public class MongosEntry extends ServerDescription {

    /**
     * Host and port are taken as given; the tag starts empty.
     */
    public MongosEntry(final String host, final int port) {
        super(host, port);
    }
}
