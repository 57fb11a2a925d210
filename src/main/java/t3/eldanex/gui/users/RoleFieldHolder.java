package t3.eldanex.gui.users;

import java.util.Optional;

/**
 * The last text typed into one field of the role editor; empty until the field is changed.
 */
class RoleFieldHolder {
    /**
     * Empty means the field wasn't changed, not that it holds empty text.
     */
    Optional<String> value = Optional.empty();
}
