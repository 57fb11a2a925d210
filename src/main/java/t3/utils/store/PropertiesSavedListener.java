/*
 * Callback that receives a list of properties once they are saved.
 */
package t3.utils.store;

import java.util.List;

@FunctionalInterface
public interface PropertiesSavedListener {
    void onPropertiesSaved(List properties);
}
