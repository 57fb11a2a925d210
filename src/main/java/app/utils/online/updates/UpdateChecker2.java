package app.utils.online.updates;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;

import org.pmw.tinylog.Logger;

import t3.common.license.AppContext;
import t3.common.license.edition.FreeEdition;
import t3.common.license.perpetual.PerpetualLicense;
import app.utils.AppInfo;
import app.utils.HostnameProvider;
import t3.utils.store.AppSettings;
import t3.utils.store.consent.ConsentGate;

public class UpdateChecker2 {

    private final ConsentGate onlineSettingsStore;

    public UpdateChecker2(final String updateUrl) {
        this.updateUrl = updateUrl;
        onlineSettingsStore = new ConsentGate();
    }

    /** Returns {@code true} if you should check for updates. */
    public boolean shouldCheck() {
        // Expired licenses never check; perpetual ones need consent and a fresh enough server
        // file; free ones need consent; others need the notification setting.
        final AppContext ctx = AppInfo.getContext();

        // No check once the license has expired.
        if (AppInfo.getLicenseStatus().isExpired()) {
            return false;
        }

        if (!(ctx instanceof PerpetualLicense)) {
            if (ctx instanceof FreeEdition)
                return  onlineSettingsStore.isUpdateCheckAllowed();
            else if (!AppSettings.getInstance().isUpdateNotificationEnabled())
                return false;
        }
        else {
            if (!onlineSettingsStore.isUpdateCheckAllowed())
                return false;
            else {
                return isRemoteNewer((PerpetualLicense) ctx);
            }
        }

        // Non-free, non-perpetual contexts with notifications enabled reach here.
        return true;
    }

    /**
     * Returns {@code true} if the license's date is on or after the
     * last-modified date of the update URL.
     */
    public boolean isRemoteNewer(final PerpetualLicense ctx) {
        try {
            // Open a URL connection and get last modification timestamp.
            final HttpURLConnection con = (HttpURLConnection) HostnameProvider.openConnection(updateUrl);
            con.setConnectTimeout(7_000);
            con.setReadTimeout(7_000);
            // Last-Modified is read as a UTC date; a missing header gives 0, i.e. 1970-01-01,
            // which any valid-until date passes.
            final LocalDate remoteTs = Instant.ofEpochMilli(con.getLastModified())
                    .atOffset(ZoneOffset.UTC)
                    .toLocalDate();
            // Allowed if the local date is after or equal to the remote timestamp.
            if (ctx.getValidUntil().isAfter(remoteTs)
                    || ctx.getValidUntil().isEqual(remoteTs)) {
                return true;
            }
        } catch (IOException ie) {
            // Any I/O error counts as not allowed.
            Logger.error("Error checking update timestamp: " + ie);
        }

        return false;
    }

    /** Returns {@code true} if neither restriction of the current context applies. */
    public boolean canUpdateNow() {
        // Updating now requires the context to be neither update-locked nor read-only.
        return !AppInfo.getContext().isUpdateLocked() && !AppInfo.getContext().isReadOnly();
    }

    private String updateUrl;

}
