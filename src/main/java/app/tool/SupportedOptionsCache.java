package app.tool;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The options each tool executable lists in its help, by executable path, so that the help runs
 * once per executable and session.
 */
public final class SupportedOptionsCache {

    private static final SupportedOptionsCache INSTANCE = new SupportedOptionsCache();

    private final ConcurrentHashMap<String, Set> options = new ConcurrentHashMap<>();

    private SupportedOptionsCache() {
    }

    public static SupportedOptionsCache getInstance() {
        return INSTANCE;
    }

    public boolean hasOptions(String executable) {
        return options.containsKey(executable);
    }

    public void putOptions(String executable, Set supported) {
        options.put(executable, Collections.unmodifiableSet(supported));
    }

    public Set getOptions(String executable) {
        return options.getOrDefault(executable, Collections.emptySet());
    }
}
