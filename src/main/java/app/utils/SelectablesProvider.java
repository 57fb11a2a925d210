package app.utils;

import java.util.List;

/**
 * Something that offers a list of items the user can pick from, such as the target folders of a
 * saved query.
 */
public interface SelectablesProvider {

    /**
     * The items that can be selected.
     */
    List getSelectables();
}
