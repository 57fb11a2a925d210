/*
 * Adapts a tab callback to raw Consumer, casting each accepted argument to ContentTabItem.
 */
package t3.utils.ar.tabs;

import java.util.function.Consumer;

public interface TabConsumer extends Consumer {

    void accept(ContentTabItem tab);

    @Override
    default void accept( Object tab ) {
        accept((ContentTabItem) tab);
    }

}
