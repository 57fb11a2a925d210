/*
 * Immutable push notification with a UUID id, a text and its target editions, built from the
 * received NotificationDto by fromDto.
 */
package t3.eldanex.gui.banner.push.model;

import java.util.List;
import java.util.UUID;

import app.utils.Edition;

public class Notification
{
  private final UUID id;
  private final String message;
  private final List editions;

  public Notification(UUID id, String message, List editions)
  {
    this.id = id;
    this.message = message;
    this.editions = editions;
  }

  public UUID getId()
  {
    return id;
  }

  public String getMessage()
  {
    return message;
  }

  public List getEditions()
  {
    return editions;
  }

  /**
   * The id must be a valid UUID string, or UUID.fromString throws; one unknown edition name fails
   * the whole conversion, and the resulting list is unmodifiable.
   */
  public static Notification fromDto(NotificationDto dto)
  {
    UUID id = UUID.fromString(dto.getMessageId());
    String message = dto.getMessage();
    List editions = dto.getEditions().stream()
      .map(Notification::parseEdition)
      .toList();

    return new Notification(id, message, editions);
  }

  /**
   * Matches case-insensitively against the display strings of PROFESSIONAL, ENTERPRISE and ROBO
   * only; any other value, null included, throws.
   */
  private static Edition parseEdition(String edition)
  {
    if ( Edition.PROFESSIONAL.displayString().equalsIgnoreCase(edition) )
      return Edition.PROFESSIONAL;
    else if ( Edition.ENTERPRISE.displayString().equalsIgnoreCase(edition) )
      return Edition.ENTERPRISE;
    else if ( Edition.ROBO.displayString().equalsIgnoreCase(edition) )
      return Edition.ROBO;

    throw new RuntimeException("Unsupported Edition: " + edition);
  }
}
