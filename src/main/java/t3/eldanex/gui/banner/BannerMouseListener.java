/*
 * Treats a mouse press on the banner panel as a dismissal: if a banner is showing, it logs the
 * same telemetry event as the dismiss control but calls dismiss with false; with no banner it does
 * nothing.
 */
package t3.eldanex.gui.banner;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

import t3.utils.telemetry.TelemetryLogger;

class BannerMouseListener extends MouseAdapter
{
  final BannerPanel host;

  BannerMouseListener(BannerPanel host)
  {
    super();
    this.host = host;
  }

  public void mouseDown(MouseEvent me)
  {
    Banner displayed = host.currentBanner();
    if ( displayed == null )
      return;

    TelemetryLogger.INSTANCE
      .logInAppBannerDismissed(displayed.getGroup().toString(), displayed.getMessage());

    host.dismiss(false);
  }
}
