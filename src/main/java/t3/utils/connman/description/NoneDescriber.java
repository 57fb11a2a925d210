package t3.utils.connman.description;

import app.utils.connman.Connection3;

/**
 * Contributes nothing, so only SSL/SSH tags remain.
 */
public class NoneDescriber implements Describer {

    @Override
    public String describe(Connection3 connection3) {
        // user is not used when there is no authentication
        return "";
    }

}
