/*
 * Kinds of object a notification refers to, each read by Gson from the identical uppercase JSON
 * string.
 */
package app.elderex;

import com.google.gson.annotations.SerializedName;

public enum ObjectType {
    @SerializedName("FOLDER")
    FOLDER,
    @SerializedName("INVITATION")
    INVITATION,
    @SerializedName("RESOURCE")
    RESOURCE,
    @SerializedName("QUICKSHARE")
    QUICKSHARE,
    @SerializedName("SERVICE")
    SERVICE,
}
