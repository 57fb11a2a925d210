package t3.utils.export;

import java.util.HashMap;
import java.util.Map;

/**
 * The container for output shown in the application instead of written to a file.
 */
public class ShellContainer extends ExportContainer {

    static final String TYPE = "SHELL";

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        // Only the type is stored; fromMap recreates the container from that alone.
        map.put("type", TYPE);
        return map;
    }

    @Override
    public boolean equals(Object o) {
        // All shell containers are equal, since the class holds no state.
        return o instanceof ShellContainer;
    }

    @Override
    public int hashCode() {
        // Every instance has the same hash, which matches equals.
        return TYPE.hashCode();
    }

    @Override
    public String toString() {
        return "Shell";
    }
}
