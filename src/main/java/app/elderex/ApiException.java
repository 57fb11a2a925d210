/*
 * Carries a server error response as a checked exception. fromJson builds an instance from a JSON
 * error body with the shared Gson and fills the fields by their serialized names. The fields are
 * marked as not to be serialized.
 */
package app.elderex;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import t3.utils.json.GsonHolder;

public class ApiException extends Exception {

    private final static Gson gson = GsonHolder.gson();

    @SerializedName("type")
    @Expose(serialize = false)
    private String type;
    @SerializedName("message")
    @Expose(serialize = false)
    private String message;
    @SerializedName("errorClass")
    @Expose(serialize = false)
    private String errorClass;
    @SerializedName("errorProperties")
    @Expose(serialize = false)
    Map errorProperties;
    @SerializedName("retryable")
    @Expose(serialize = false)
    private boolean retryable;

    /**
     * Overridden so that getMessage returns the message field read from the JSON.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public static ApiException fromJson(String json) {
        return gson.fromJson(json, ApiException.class);
    }
}
