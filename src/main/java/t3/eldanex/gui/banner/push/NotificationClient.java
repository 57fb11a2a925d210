/*
 * Fetches a push notification over HTTP and turns any failure into an empty result.
 * fetchNotifications sends a GET to the fixed endpoint and requires status 200. It passes the body
 * to parseNotification, which returns the parsed data as a Notification.
 */
package t3.eldanex.gui.banner.push;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.pmw.tinylog.Logger;

import app.utils.JsonUtils;
import t3.eldanex.gui.banner.push.model.ApiResponse;
import t3.eldanex.gui.banner.push.model.Notification;
import t3.common.http.HttpClient;

public class NotificationClient
{
  public static final String NOTIFICATIONS_URL = "http://localhost:5000/notifications";

  private final HttpClient api;

  public NotificationClient(HttpClient api)
  {
    this.api = api;
  }

  public List<Notification> fetchNotifications()
  {
    try
    {
      t3.common.http.ApiResponse response = api.get(new URI(NOTIFICATIONS_URL)).execute();

      // A non-200 status throws with the body as its message; the catch logs it, so the caller
      // gets an empty list.
      if ( response.getStatusCode() != 200 )
        throw new RuntimeException(response.getBody());

      // Yields at most one notification per fetch; a null result makes List.of throw, which the
      // catch also turns into an empty list.
      return List.of(parseNotification(response.getBody()));
    }
    catch (Exception e)
    {
      Logger.error("Exception while fetching notification message: " + e, e);
      return Collections.emptyList();
    }
  }

  public Notification parseNotification(String responseBody)
    throws JsonProcessingException
  {
    ApiResponse response = JsonUtils.parseConfig(
      responseBody);

    // An error object wins over any data: its message is thrown instead.
    if ( null != response.getError() )
      throw new RuntimeException("API error: " + response.getError().getMessage());

    return (Notification) response.getData();
  }
}
