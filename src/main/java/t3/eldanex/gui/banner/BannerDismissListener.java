/*
 * Handles selection of a banner's dismiss control: if the panel is showing a banner, it logs a
 * dismissal to telemetry with the banner's group and message, then calls dismiss with true; if no
 * banner is shown, it does nothing.
 */
package t3.eldanex.gui.banner;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.telemetry.TelemetryLogger;

class BannerDismissListener extends SelectionAdapter
{
  final BannerPanel host;

  BannerDismissListener(BannerPanel host)
  {
    super();
    this.host = host;
  }

  @Override
  public void widgetSelected(SelectionEvent selectionEvent)
  {
    Banner displayed = host.currentBanner();
    if ( displayed == null )
      return;

    TelemetryLogger.INSTANCE
      .logInAppBannerDismissed(displayed.getGroup().toString(), displayed.getMessage());

    host.dismiss(true);
  }
}
