package t3.utils.connman.auth;

import java.util.Set;

import app.utils.connman.Connection3;

/**
 * Adds no options, so the URI carries neither authSource nor authMechanism.
 */
public class NoneUriOptions implements UriOptionsWriter {

    @Override
    public void writeOptions(Connection3 connection, Set options) {
        // nothing specific to write for none
    }
}
