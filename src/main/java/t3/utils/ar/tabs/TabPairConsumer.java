/*
 * A BiConsumer of two tab items, given as first, then second.
 */
package t3.utils.ar.tabs;

import java.util.function.BiConsumer;

public interface TabPairConsumer extends BiConsumer<ContentTabItem, ContentTabItem> {
    @Override
    void accept(ContentTabItem first, ContentTabItem second);
}
