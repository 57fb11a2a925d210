package t3.utils.dataset;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A key of a join: a field of the local (parent) dataset matched to a field of the joined one.
 */
public class KeyPair {

    private final String localField;
    private final String foreignField;

    /**
     * localField is the parent or referring column and foreignField the joined one; order counts,
     * so (a, b) and (b, a) are not equal.
     */
    public KeyPair(String localField, String foreignField) {
        this.localField = localField;
        this.foreignField = foreignField;
    }

    public String getLocalField() {
        return localField;
    }

    public String getForeignField() {
        return foreignField;
    }

    Map toMap() {
        Map map = new HashMap();
        map.put("localField", localField);
        map.put("foreignField", foreignField);
        return map;
    }

    static KeyPair fromMap(Map map) {
        // A missing entry becomes null, which equals and hashCode allow.
        return new KeyPair((String) map.get("localField"), (String) map.get("foreignField"));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof KeyPair)) {
            return false;
        }
        KeyPair other = (KeyPair) o;
        return Objects.equals(localField, other.localField) && Objects.equals(foreignField, other.foreignField);
    }

    @Override
    public int hashCode() {
        return Objects.hash(localField, foreignField);
    }
}
