package t3.utils.state;

import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import org.pmw.tinylog.Logger;

import app.utils.AppFeature;
import app.utils.StateMap;

/**
 * The saved state of a component that can be restored: a map of values, the states of its
 * children, its type and version, and the factory that builds the component again.
 * <p>
 * Each kind of component has its own subclass, which names its type, may name a version, and
 * builds the component from the state and a {@link TabContext} in one of the factory methods
 * below (subclasses implement the one that suits them). A state is written as a map
 * ({@link #toMap()}) and read back with {@link #fromMap(Map)}.
 */
public abstract class AbstractQueryBuilder {

    /** Version and order methods that a subclass does not implement return this. */
    protected static final int UNSET = Integer.MIN_VALUE;

    private static final String CLASS_KEY = "@class";
    private static final String CHILDREN_KEY = "@children";
    private static final String ID_KEY = "@id";

    /**
     * Insertion order is kept, so toMap writes entries in the order they were put.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    protected AbstractQueryBuilder() {
    }

    /**
     * A state holding the entries of the map, as {@link #toMap()} wrote them.
     */
    protected AbstractQueryBuilder(Map<String, ?> map) {
        if (map != null) {
            // Keys become strings with String.valueOf, so a null key is stored as "null".
            map.forEach((k, v) -> values.put(String.valueOf(k), v));
        }
    }

    /**
     * The name of the kind of component this state restores.
     */
    public abstract String getType();

    // ---- values

    public Object get(String key) {
        Object value = values.get(key);
        // A dotted key that no entry holds, such as "state.name", reads "name" of the map saved under "state".
        int dot = key.indexOf('.');
        // Only when the full key holds null and the dot is not first; one level only: "a.b.c"
        // reads "b.c" from the map under "a".
        if (value == null && dot > 0 && values.get(key.substring(0, dot)) instanceof Map<?, ?> map) {
            return map.get(key.substring(dot + 1));
        }
        return value;
    }

    /**
     * The value under the key, as the type the caller expects.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(String key) {
        // Unlike get, dotted keys are not resolved. The cast is unchecked, so a wrong type fails
        // where the caller assigns the result.
        return (T) values.get(key);
    }

    public Object getOrDefault(String key, Object defaultValue) {
        Object value = get(key);
        // A key that holds null also gives the default.
        return value != null ? value : defaultValue;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * Same as {@link #put(String, Object)}; read back with {@link #getValue(String)}.
     */
    public void setValue(String key, Object value) {
        put(key, value);
    }

    public void remove(String key) {
        values.remove(key);
    }

    /**
     * A view of the window values of this state; what is put in it is put in the state.
     */
    public StateMap getStateMap() {
        @SuppressWarnings("unchecked")
        Map<String, Object> window = (Map<String, Object>) values.computeIfAbsent("@window", k -> new LinkedHashMap<String, Object>());
        return new StateMap(window);
    }

    /**
     * The id under which the state is kept, or null.
     */
    public String getId() {
        return (String) values.get(ID_KEY);
    }

    public void setId(String id) {
        values.put(ID_KEY, id);
    }

    // ---- children

    /**
     * Keeps the state of a child component inside this state, under the child's class (and id),
     * where {@link ActionCallback#restore} finds it while this state is restored.
     */
    public void save(ActionCallback child) {
        if (child == null) {
            return;
        }
        AbstractQueryBuilder state = child.snapshot();
        if (state != null) {
            // Stored as a plain map and read back through fromMap; a second child with the same
            // class and id replaces the first.
            children().put(childKey(child.getClass(), state.getId()), state.toMap());
        }
    }

    public void attach(ActionCallback child) {
        save(child);
    }

    public void addControl(ActionCallback child) {
        save(child);
    }

    public void addSelector(ActionCallback child) {
        save(child);
    }

    public void putSelector(ActionCallback child) {
        save(child);
    }

    public void saveWidget(ActionCallback child) {
        save(child);
    }

    public void putConnectionBar(ActionCallback child) {
        save(child);
    }

    public void setBucketSelector(ActionCallback child) {
        save(child);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> children() {
        Object children = values.get(CHILDREN_KEY);
        // A non-map value under the children key is dropped and replaced.
        if (!(children instanceof Map)) {
            children = new LinkedHashMap<String, Object>();
            values.put(CHILDREN_KEY, children);
        }
        return (Map<String, Object>) children;
    }

    /**
     * The saved state of the child of the given class (and id), or null.
     */
    AbstractQueryBuilder getChild(Class<?> childClass, String id) {
        Object child = values.get(CHILDREN_KEY) instanceof Map
                ? ((Map<?, ?>) values.get(CHILDREN_KEY)).get(childKey(childClass, id)) : null;
        // Builds a new state object on each call.
        return child instanceof Map ? fromMap((Map<?, ?>) child) : null;
    }

    static String childKey(Class<?> childClass, String id) {
        // For example, class a.B with id "left" gives "a.B#left"; without an id, just "a.B".
        return id == null ? childClass.getName() : childClass.getName() + "#" + id;
    }

    // ---- version and order: subclasses implement one of these

    /**
     * The version of the state's layout; 1 unless the subclass names another.
     */
    public int getVersion() {
        // The first method not returning UNSET wins, in this order; all seven are called on every
        // call.
        for (int v : new int[]{getKind(), getPriority(), getOrder(), getTabOrder(), priority(), getTabIndex(), getInputCount()}) {
            if (v != UNSET) {
                return v;
            }
        }
        return 1;
    }

    public int getKind() {
        return UNSET;
    }

    public int getPriority() {
        return UNSET;
    }

    public int getOrder() {
        return UNSET;
    }

    public int getTabOrder() {
        return UNSET;
    }

    public int priority() {
        return UNSET;
    }

    public int getTabIndex() {
        return UNSET;
    }

    public int getInputCount() {
        return UNSET;
    }

    /**
     * The feature the restored component needs, or null when it needs none.
     */
    public AppFeature getAppFeature() {
        return null;
    }

    // ---- factories: subclasses implement one of these

    public ActionCallback createTab(TabContext context) {
        return null;
    }

    public ActionCallback openTab(TabContext context) {
        return null;
    }

    public ActionCallback createCallback(TabContext context) {
        return null;
    }

    public ActionCallback create(TabContext context) {
        return null;
    }

    public ActionCallback createTabContent(TabContext context) {
        return null;
    }

    public ActionCallback createPanel(TabContext context) {
        return null;
    }

    public ActionCallback restore(TabContext context) {
        return null;
    }

    public ActionCallback createTabItem(TabContext context) {
        return null;
    }

    public ActionCallback createEditor(TabContext context) {
        return null;
    }

    public ActionCallback createControl(TabContext context) {
        return null;
    }

    public ActionCallback createTabPage(TabContext context) {
        return null;
    }

    public ActionCallback createAction(TabContext context) {
        return null;
    }

    public ActionCallback createView(TabContext context) {
        return null;
    }

    public ActionCallback createComponent(TabContext context) {
        return null;
    }

    public ActionCallback build(TabContext context) {
        return null;
    }

    /**
     * Builds the component from this state with the subclass's factory, while this state is the
     * one being restored; null when the subclass builds nothing.
     */
    public ActionCallback instantiate(TabContext context) {
        // Tried in this order; the first non-null component is returned and later factories are
        // not called.
        List<Function<TabContext, ActionCallback>> factories = List.of(this::createTab, this::openTab,
                this::createCallback, this::create, this::createTabContent, this::createPanel, this::restore,
                this::createTabItem, this::createEditor, this::createControl, this::createTabPage,
                this::createAction, this::createView, this::createComponent, this::build);
        // Pushed before any factory runs, so children calling ActionCallback.restore see this
        // state; popped in finally so a throwing factory leaves the stack balanced.
        ActionCallback.RESTORING.get().push(this);
        try {
            for (Function<TabContext, ActionCallback> factory : factories) {
                ActionCallback component = factory.apply(context);
                if (component != null) {
                    return component;
                }
            }
            return null;
        } finally {
            ActionCallback.RESTORING.get().pop();
        }
    }

    // ---- maps

    /**
     * The state as a map of plain values, naming its class so that {@link #fromMap} can read it.
     */
    public Map<String, Object> toMap() {
        // A shallow copy: later changes to the map do not reach this state, but nested maps are
        // shared.
        Map<String, Object> map = new LinkedHashMap<>(values);
        map.put(CLASS_KEY, getClass().getName());
        return map;
    }

    /**
     * The state that {@link #toMap()} wrote, or null when its class is unknown or cannot read it.
     */
    public static AbstractQueryBuilder fromMap(Map<?, ?> map) {
        // A map without a class name gives null.
        Object className = map == null ? null : map.get(CLASS_KEY);
        if (className == null) {
            return null;
        }
        try {
            Class<?> type = Class.forName(className.toString());
            // A class outside this hierarchy gives null without being constructed.
            if (!AbstractQueryBuilder.class.isAssignableFrom(type)) {
                return null;
            }
            Map<String, Object> values = new LinkedHashMap<>();
            map.forEach((k, v) -> values.put(String.valueOf(k), v));
            values.remove(CLASS_KEY);
            for (Constructor<?> c : type.getDeclaredConstructors()) {
                // A one-argument constructor taking a Map is preferred; which one is used if
                // several match depends on reflection order.
                if (c.getParameterCount() == 1 && c.getParameterTypes()[0].isAssignableFrom(Map.class)) {
                    c.setAccessible(true);
                    return (AbstractQueryBuilder) c.newInstance(values);
                }
            }
            // Otherwise a no-argument constructor is required; without one the lookup fails and
            // null is returned.
            Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            AbstractQueryBuilder state = (AbstractQueryBuilder) c.newInstance();
            // Values go straight into the map, without calling put.
            state.values.putAll(values);
            return state;
        } catch (ReflectiveOperationException | RuntimeException e) {
            Logger.warn(e, "Cannot read saved state of {}", className);
            return null;
        }
    }

    @Override
    public String toString() {
        return getType() + values.keySet();
    }

    @Override
    public boolean equals(Object o) {
        // Only the exact same class with equal values; fields of a subclass are not compared.
        return o instanceof AbstractQueryBuilder && o.getClass() == getClass()
                && Objects.equals(((AbstractQueryBuilder) o).values, values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), values);
    }
}
