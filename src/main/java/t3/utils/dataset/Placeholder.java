package t3.utils.dataset;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A dataset that holds no data yet: it stands where no table could be matched, until one is
 * chosen.
 */
public class Placeholder extends Dataset {

    public Placeholder(int id) {
        // Id 3 gives the name "Dataset3".
        this("Dataset" + id);
    }

    private Placeholder(String name) {
        super(name);
    }

    @Override
    Map toMap() {
        Map map = new HashMap();
        map.put(TYPE_KEY, NO_DATA_DATASET);
        map.put("name", getName());
        return map;
    }

    static Placeholder fromMap(Map map) {
        return new Placeholder((String) map.get("name"));
    }

    @Override
    public boolean equals(Object o) {
        // Placeholders are equal by name alone, so two made from the same id are the same dataset.
        return o instanceof Placeholder && Objects.equals(getName(), ((Placeholder) o).getName());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getName());
    }
}
