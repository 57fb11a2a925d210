package t3.eldanex.gui.banner.push.model;

/**
 * The error part of a notification service response: a code and a message.
 */
public class ApiError
{
  private String code;
  private String message;

  /**
   * Code and message stay null; with no setters, only the other constructor or reflection fills
   * them.
   */
  public ApiError()
  {
  }

  public ApiError(String code, String message)
  {
    this.code = code;
    this.message = message;
  }

  public String getCode()
  {
    return code;
  }

  public String getMessage()
  {
    return message;
  }
}
