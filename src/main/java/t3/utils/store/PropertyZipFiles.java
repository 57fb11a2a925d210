/*
 * Exports settings as an XML-encoded map inside a zip with a single entry, and imports such a zip
 * back into a map. readZip accepts several fixed entry names and tries them in a set order; the
 * first name present wins. Parsing goes through an XStream instance that gets the project's
 * security settings before any input is read.
 */
package t3.utils.store;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.pmw.tinylog.Logger;

import app.utils.XStreamFactory;
import app.utils.XStreamSecurity;

final class PropertyZipFiles {

    private PropertyZipFiles() {
        throw new RuntimeException("This class is not meant to be instantiated");
    }

    static void writeZip(AppSettings settings, Path zipFile) throws IOException {
        // Closing the zip stream in try-with-resources finishes the entry and writes the zip
        // directory, so the file can be read back.
        try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(zipFile)))) {
            ZipEntry entry = new ZipEntry("Studio3T.properties");
            zos.putNextEntry(entry);
            String propertyStr = toPropertyText(settings);
            IOUtils.write(propertyStr, zos, StandardCharsets.UTF_8);
        }
    }

    static String toPropertyText(AppSettings settings) {
        return XStreamFactory.toXml(settings.toMap());
    }

    static Map readZip(Path zipFile) throws IOException {
        File file = zipFile.toFile();

        // A missing file is logged and yields an empty, immutable map instead of an exception.
        if (!file.exists()) {
            Logger.warn("Missing file to load: " + file.getName() + ". Skipping this step.");
            return Collections.emptyMap();
        }

        try (ZipFile zip = new ZipFile(file)) {
            // Entry names are tried in this fixed order and the first one present is used; a zip
            // that has none of them is rejected with IllegalStateException.
            ZipEntry entry = zip.getEntry("3T.mongochef-enterprise.properties");
            if (entry == null) {
                entry = zip.getEntry("3T.mongochef-pro.properties");
            }
            if (entry == null) {
                entry = zip.getEntry("3T.data-man-mongodb.properties");
            }
            if (entry == null) {
                entry = zip.getEntry("Studio3T.properties");
            }
            if (entry == null) {
                throw new IllegalStateException("No property zip entries found");
            }

            String encoded;
            try (InputStream inputStream = zip.getInputStream(entry)) {
                encoded = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            }

            return fromXmlText(encoded);
        }
    }

    static Map fromXmlText(String encoded) {
        XStream xStream = XStreamFactory.newXStream();
        XStreamSecurity.secure(xStream);
        // The root element must decode to a Map, or this cast throws ClassCastException.
        return (Map) xStream.fromXML(encoded);
    }
}
