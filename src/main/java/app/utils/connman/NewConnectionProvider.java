package app.utils.connman;

import java.util.Collection;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Makes the settings of a connection that is about to be created: a default one and a name that no saved connection has yet.
 */
public class NewConnectionProvider<C extends ConnectionConfig> {

    private static final String BASE_NAME = "New Connection";

    private final Supplier<C> factory;
    private final Supplier<? extends Collection<? extends ConnectionConfig>> saved;

    public NewConnectionProvider(Supplier<C> factory, Supplier<? extends Collection<? extends ConnectionConfig>> saved) {
        this.factory = factory;
        this.saved = saved;
    }

    /** A new connection with default settings and a free name. */
    public C getDefaultItem() {
        C item = factory.get();
        item.setName(suggestName());
        return item;
    }

    /**
     * Settings of a new connection to be kept in the shared folder: the defaults and a free name,
     * linked to the folder as the place it is saved to.
     */
    public C getItemFor(t3.sync.SharedFolder folder) {
        C item = getDefaultItem();
        item.setParentId(folder == null ? null : folder.getUuid());
        return item;
    }

    /** "New Connection", or "New Connection (2)", (3)... when the name is taken. */
    public String suggestName() {
        Set<String> taken = saved.get().stream().map(ConnectionConfig::getName).collect(Collectors.toSet());
        String name = BASE_NAME;
        for (int i = 2; taken.contains(name); i++) {
            name = BASE_NAME + " (" + i + ")";
        }
        return name;
    }
}
