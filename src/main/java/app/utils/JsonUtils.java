/*
 * Wraps one shared Jackson ObjectMapper for generic JSON binding and for reading a
 * push-notification API reply. parseConfig reads the reply tree once and binds its data part to a
 * Notification and its error part to an ApiError. It then builds an ApiResponse from one of them.
 */
package app.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import t3.eldanex.gui.banner.push.model.ApiError;
import t3.eldanex.gui.banner.push.model.ApiResponse;
import t3.eldanex.gui.banner.push.model.Notification;
import t3.eldanex.gui.banner.push.model.NotificationDto;

public class JsonUtils {
    /**
     * A configured ObjectMapper can be shared across reads, so one static instance serves every
     * call.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * Throws JsonProcessingException on malformed JSON or content that does not fit cls.
     */
    public static <T> T fromJson(String json, Class<T> cls) throws JsonProcessingException {
        return mapper.readValue(json, cls);
    }

    public static ApiResponse parseConfig(String json) throws JsonProcessingException {
        JsonNode root = mapper.readTree(json);

        // ---- parse data (if present) ----
        JsonNode dataNode = ApiResponse.extractData(root);
        Notification notification = null;
        // A missing data node and an explicit JSON null both leave notification null.
        if (dataNode != null && !dataNode.isNull()) {
            NotificationDto dto = mapper.treeToValue(dataNode, NotificationDto.class);
            notification = Notification.fromDto(dto);
        }

        // ---- parse error (if present) ----
        JsonNode errorNode = ApiResponse.extractError(root);
        ApiError apiError = null;
        // A missing error node and an explicit JSON null both leave apiError null.
        if (errorNode != null && !errorNode.isNull()) {
            apiError = mapper.treeToValue(errorNode, ApiError.class);
        }

        // ---- return whichever is present (error takes precedence) ----
        if (apiError != null) {
            return new ApiResponse(apiError);
        } else {
            // When neither part is present, the response carries a null notification.
            return new ApiResponse(notification);
        }
    }
}
