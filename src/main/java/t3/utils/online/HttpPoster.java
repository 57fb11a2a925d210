/*
 * Posts an already encoded form body to the given URL over a secure connection and returns the
 * HTTP status, logging any code other than 200.
 */
package t3.utils.online;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import org.pmw.tinylog.Logger;

import app.utils.HostnameProvider;
import t3.utils.ssl.SslException;

public class HttpPoster {
    public static int postForm(String form, String url) throws IOException, SslException {
        HttpURLConnection connection = (HttpURLConnection) HostnameProvider.openSecureConnection(url);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("Content-Length", String.valueOf(form.length()));
        connection.setDoOutput(true);
        connection.setDoInput(true);
        // The stream is closed in finally, so a failed write still releases it; an exception from
        // close then replaces the one from writeBytes.
        DataOutputStream output = null;
        try {
            output = new DataOutputStream(connection.getOutputStream());
            output.writeBytes(form);
        } finally {
            if (null != output) {
                output.close();
            }
        }
        // getResponseCode completes the request; a non-200 code is returned rather than thrown.
        int responseCode = connection.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            Logger.error("Response not OK: " + responseCode + " " + connection.getResponseMessage());
        }
        return responseCode;
    }
}
