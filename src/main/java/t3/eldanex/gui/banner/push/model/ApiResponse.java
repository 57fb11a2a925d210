/*
 * Envelope holding either a data object or an ApiError, made through success or failure, with
 * static helpers that read the data and error fields of a parsed JSON envelope.
 */
package t3.eldanex.gui.banner.push.model;

import com.fasterxml.jackson.databind.JsonNode;

public class ApiResponse
{
  private Object data;
  private ApiError error;

  /**
   * Leaves both data and error null.
   */
  public ApiResponse()
  {
  }

  public ApiResponse(Object data)
  {
    this.data = data;
  }

  public ApiResponse(ApiError error)
  {
    this.error = error;
  }

  public Object getData()
  {
    return data;
  }

  public ApiError getError()
  {
    return error;
  }

  public static ApiResponse success(Object data)
  {
    return new ApiResponse(data);
  }

  public static ApiResponse failure(String code, String message)
  {
    return new ApiResponse(new ApiError(code, message));
  }

  /**
   * JsonNode.get returns null when the field is absent, so callers must check the result before
   * use.
   */
  public static JsonNode extractData(JsonNode wrappedResponse)
  {
    return wrappedResponse.get("data");
  }

  public static JsonNode extractError(JsonNode wrappedResponse)
  {
    return wrappedResponse.get("error");
  }
}
