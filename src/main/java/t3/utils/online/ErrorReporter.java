/*
 * Serializes a BSON Document to indented JSON and posts it to the error server over a secure
 * connection, URL-encoded as the single form field er. sendErrorReport prepares the payload and
 * logs every failure instead of throwing it, while postErrorPayload does the HTTP POST and returns
 * the status code.
 */
package t3.utils.online;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo2;
import app.utils.HostnameProvider;
import t3.utils.ssl.SslException;

public class ErrorReporter {

    private ErrorReporter() {}

    public static void sendErrorReport(Document document) {
        if (document == null) {
            Logger.error("Cannot send error report as expected report is null");
            return;
        }
        // A report without an _id gets a fresh ObjectId, so the caller's Document is changed in
        // place.
        if (document.get("_id") == null) {
            document.append("_id", new ObjectId());
        }
        String json = document.toJson(JsonWriterSettings.builder().indent(true).build());
        try {
            // UnsupportedEncodingException is a subclass of IOException, so it has to be caught
            // first or the code does not compile.
            postErrorPayload("er=" + URLEncoder.encode(json, StandardCharsets.UTF_8));
        } catch (UnsupportedEncodingException e) {
            Logger.error(e, "Could not send Document due to unsupported encoding (UTF-8)");
        } catch (IOException e) {
            Logger.error(e, "Could not post document to error server");
        } catch (SslException e) {
            Logger.error(e, "Could not post document due to SSL error");
        }
    }

    public static int postErrorPayload(String form) throws IOException, SslException {
        // A payload not starting with er= is refused with 400 before any connection is opened.
        if (null == form || !form.startsWith("er=")) {
            Logger.error("Bad Request payload to error server");
            return 400;
        }
        HttpURLConnection connection = (HttpURLConnection) HostnameProvider.openSecureConnection(AppInfo2.ERROR_SERVER.getUrl());
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // writeBytes sends one byte per char, so the length in chars matches the bytes written for
        // the URL-encoded ASCII payload.
        connection.setRequestProperty("Content-Length", String.valueOf(form.length()));
        connection.setDoOutput(true);
        connection.setDoInput(true);
        try (DataOutputStream output = new DataOutputStream(connection.getOutputStream())) {
            output.writeBytes(form);
        }
        int responseCode = connection.getResponseCode();
        // A non-200 code is logged and still returned for the caller to act on.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            Logger.error("Response not OK: " + responseCode + " " + connection.getResponseMessage());
        }
        return responseCode;
    }

}
