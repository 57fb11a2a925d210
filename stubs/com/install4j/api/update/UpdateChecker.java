package com.install4j.api.update;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.launcher.Variables;

/**
 * Stand-in for install4j's update checker (install4j is not served). It reads the update
 * descriptor (updates.xml: {@code <updateDescriptor><entry newVersion="..." archive="..."
 * singleBundle="..."/></updateDescriptor>}) from the updates address, which must be on this
 * machine (see {@code standins.UpdateServerStandIn}), and offers the first entry newer than the
 * installed version ({@code sys.version}). No installer is present, so no update is ever
 * scheduled or downloaded.
 */
public class UpdateChecker {

    private UpdateChecker() {
    }

    public static UpdateDescriptor getUpdateDescriptor(String updatesUrl, ApplicationDisplayMode mode)
            throws UserCanceledException, IOException {
        URL url = new URL(updatesUrl);
        // Hosts that are not loopback are refused here; install4j reads descriptors from any URL.
        if (!InetAddress.getByName(url.getHost()).isLoopbackAddress()) {
            throw new IOException("Update descriptors are read only from this machine: " + updatesUrl);
        }
        String installed = Variables.getCompilerVariable("sys.version");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        List<UpdateDescriptorEntry> entries = new ArrayList<>();
        try (InputStream in = connection.getInputStream()) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("entry");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element entry = (Element) nodes.item(i);
                String version = entry.getAttribute("newVersion");
                if (compareVersions(version, installed) > 0) {
                    entries.add(new UpdateDescriptorEntry(version, Boolean.parseBoolean(entry.getAttribute("archive")),
                            Boolean.parseBoolean(entry.getAttribute("singleBundle")), false));
                }
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Unreadable update descriptor at " + updatesUrl, e);
        } finally {
            connection.disconnect();
        }
        return new UpdateDescriptor(entries);
    }

    /** Compares dotted versions part by part as numbers; a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long l = i < left.length ? parsePart(left[i]) : 0;
            long r = i < right.length ? parsePart(right[i]) : 0;
            if (l != r) {
                return Long.compare(l, r);
            }
        }
        return 0;
    }

    private static long parsePart(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    public static boolean isUpdateScheduled() {
        // Always false here; install4j answers true once an update has been scheduled for
        // execution.
        return false;
    }

    /**
     * Nothing is scheduled, so there is nothing to execute and the callback is not run.
     */
    public static void executeScheduledUpdate(List<String> arguments, boolean restart, Runnable callback) {
    }
}
