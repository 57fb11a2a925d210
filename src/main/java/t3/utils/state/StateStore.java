package t3.utils.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The saved states of the session's top-level components (tab folders, windows, tabs), each
 * kept under its id, or under its type when it has none.
 */
public final class StateStore {

    private static final StateStore INSTANCE = new StateStore();

    /**
     * Keyed by id, or by type for states without one. Insertion order is kept, so "first of a
     * type" in getState, and the order of getList and toMaps, follow the order in which states
     * were first put.
     */
    private final Map<String, AbstractQueryBuilder> states = new LinkedHashMap<>();

    private StateStore() {
    }

    public static StateStore getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the state, replacing the one with the same id (or type).
     */
    public synchronized void putState(AbstractQueryBuilder state) {
        // A second state of the same type without an id replaces the first, as both go under the
        // type.
        states.put(keyOf(state), state);
    }

    /**
     * The state of the given id, or the first of the given type; null when there is none.
     */
    public synchronized AbstractQueryBuilder getState(String idOrType) {
        AbstractQueryBuilder state = states.get(idOrType);
        if (state != null) {
            return state;
        }
        // Falls back to a scan by type when nothing is kept under the key itself, so a state kept
        // under its id is still found by its type.
        for (AbstractQueryBuilder s : states.values()) {
            // A tab saved without content state comes back with a null id, and has none.
            if (idOrType != null && idOrType.equals(s.getType())) {
                return s;
            }
        }
        return null;
    }

    public AbstractQueryBuilder getBuilder(String idOrType) {
        return getState(idOrType);
    }

    /**
     * Every state of the given type.
     */
    public synchronized List<AbstractQueryBuilder> getList(String type) {
        List<AbstractQueryBuilder> list = new ArrayList<>();
        for (AbstractQueryBuilder s : states.values()) {
            // The type must not be null.
            if (type.equals(s.getType())) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * The states as maps, leaving out those of closed tabs: a state kept under an id is a tab's,
     * and its tab is closed once no state lists that id.
     */
    synchronized List<Map<String, Object>> toMaps() {
        // Ids are gathered from every state before any is filtered, so a tab is kept whether the
        // state that lists it comes before or after it.
        Set<Object> listed = new HashSet<>();
        states.values().forEach(s -> collectIds(s.toMap(), listed));
        List<Map<String, Object>> maps = new ArrayList<>();
        states.values().stream().filter(s -> s.getId() == null || listed.contains(s.getId()))
                .forEach(s -> maps.add(s.toMap()));
        return maps;
    }

    /** Adds the values of the "id" entries found at any depth of the value. */
    private static void collectIds(Object value, Set<Object> ids) {
        if (value instanceof Map) {
            ((Map<?, ?>) value).forEach((k, v) -> {
                // The value of an "id" entry is taken whole and not searched further.
                if ("id".equals(k)) {
                    ids.add(v);
                } else {
                    collectIds(v, ids);
                }
            });
        } else if (value instanceof Collection) {
            ((Collection<?>) value).forEach(v -> collectIds(v, ids));
        }
    }

    synchronized void load(List<?> maps) {
        // Replaces everything kept. Entries that are not maps, or that fromMap turns into null,
        // are skipped, and a later state with the same key replaces an earlier one.
        states.clear();
        for (Object map : maps) {
            AbstractQueryBuilder state = map instanceof Map ? AbstractQueryBuilder.fromMap((Map<?, ?>) map) : null;
            if (state != null) {
                states.put(keyOf(state), state);
            }
        }
    }

    synchronized void clear() {
        states.clear();
    }

    private static String keyOf(AbstractQueryBuilder state) {
        return state.getId() != null ? state.getId() : state.getType();
    }
}
