/*
 * Jackson-mapped form of a notification as received, with the fields messageId, message and
 * editions; unknown fields are ignored instead of failing the parse.
 */
package t3.eldanex.gui.banner.push.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationDto
{
  @JsonProperty("messageId")
  private String messageId;

  @JsonProperty("message")
  private String message;

  @JsonProperty("editions")
  private List editions;

  /**
   * Lets Jackson create the object before it fills the fields.
   */
  public NotificationDto()
  {
  }

  public NotificationDto(String messageId, String message, List editions)
  {
    this.messageId = messageId;
    this.message = message;
    this.editions = editions;
  }

  /**
   * Returned as List<String> without a check; fromDto expects string elements, and a missing
   * editions field leaves this null.
   */
  public List<String> getEditions()
  {
    return editions;
  }

  public void setEditions(List editions)
  {
    this.editions = editions;
  }

  public String getMessageId()
  {
    return messageId;
  }

  public void setMessageId(String messageId)
  {
    this.messageId = messageId;
  }

  public String getMessage()
  {
    return message;
  }

  public void setMessage(String message)
  {
    this.message = message;
  }
}
