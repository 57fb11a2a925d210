package app.utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import com.thoughtworks.xstream.XStream;

/**
 * Makes the XStream instances that read and write the application's XML files. Each instance is
 * secured by {@link XStreamSecurity} and set up by every configurer registered with
 * {@link #configure}.
 */
public final class XStreamFactory {

    /**
     * Copy-on-write lets newXStream iterate without the lock while configure adds.
     */
    private static final List<Consumer<XStream>> CONFIGURERS = new CopyOnWriteArrayList<>();
    private static volatile XStream shared;

    private XStreamFactory() {
    }

    /**
     * Registers a configurer; it applies to the shared instance and to every new one.
     */
    public static synchronized void configure(Consumer<XStream> configurer) {
        CONFIGURERS.add(configurer);
        // This runs under the same lock as getXStream, so each configurer reaches the shared
        // instance exactly once: here, or through newXStream when that instance is built.
        if (shared != null) {
            configurer.accept(shared);
        }
    }

    public static XStream newXStream() {
        XStream xStream = new XStream();
        // Security comes first: in XStream, NoTypePermission.NONE drops permissions added before
        // it, so configurers running afterwards keep the types they allow.
        XStreamSecurity.secure(xStream);
        CONFIGURERS.forEach(c -> c.accept(xStream));
        return xStream;
    }

    public static XStream create() {
        return newXStream();
    }

    public static XStream createXStream() {
        return newXStream();
    }

    /**
     * The instance shared by callers that only read and write.
     */
    public static synchronized XStream getXStream() {
        if (shared == null) {
            shared = newXStream();
        }
        return shared;
    }

    public static String toXml(Object o) {
        // Each call uses the shared instance, which configurers registered later also reach.
        return getXStream().toXML(o);
    }

    public static void toXML(Object o, OutputStream out) {
        getXStream().toXML(o, out);
    }

    public static void writeXml(Object o, OutputStream out) {
        toXML(o, out);
    }

    public static Object fromXML(String xml) {
        return getXStream().fromXML(xml);
    }

    public static Object fromXML(InputStream in) {
        return getXStream().fromXML(in);
    }
}
