/*
 * Returns the members of a that are not keys of b, as a Guava view.
 */
package t3.utils.store;

import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

public class KeySets {

    public static Set subtractKeys(Set a, Map b) {
        return Sets.difference(a, Sets.intersection(a, b.keySet()));
    }

}
