package app.utils;

import java.util.Collection;

/**
 * Something that can be found through a search index: the terms it is found by.
 */
public interface IndexItem {

    /**
     * The terms under which the item is indexed and ranked.
     */
    Collection<String> weight();
}
