/*
 * Lazily created singleton whose getEdition always returns the one FreeEdition built in the
 * constructor, which receives a back-reference to this provider.
 */
package t3.common.license.edition;

import t3.common.license.AppContext;

public class EditionProvider {

    private final FreeEdition freeEdition;
    private static EditionProvider instance;

    private EditionProvider() {
        freeEdition = new FreeEdition(this);
    }

    public static EditionProvider getInstance() {
        if (instance == null) {
            instance = new EditionProvider();
        }
        return instance;
    }

    public AppContext getEdition() {
        return freeEdition;
    }
}
