package t3.utils.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson instance that the resource and message code shares (Gson is thread-safe).
 */
public final class GsonHolder {

    /**
     * Default settings; any change here affects every caller that shares this instance.
     */
    private static final Gson GSON = new GsonBuilder().create();

    private GsonHolder() {
    }

    public static Gson gson() {
        return GSON;
    }
}
