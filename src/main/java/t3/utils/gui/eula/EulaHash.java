/*
 * Wraps a EULA hash string that may be null; getHash and getValue return the same field, and
 * toString gives "null" when it is absent.
 */
package t3.utils.gui.eula;

import java.util.Objects;

public class EulaHash {

    private final String hash;

    public EulaHash(String hash) {
        this.hash = hash;
    }

    public boolean isPresent() {
        return hash != null;
    }

    /** @return hash or null */
    public String getHash() {
        return hash;
    }

    public String getValue() {
        return hash;
    }

    @Override
    public String toString() {
        return Objects.toString(hash);
    }
}
