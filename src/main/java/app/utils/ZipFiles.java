/*
 * Writes one file into a new zip archive under the given entry name and returns the archive path.
 * The source is read fully into a String as UTF-8 and written back as UTF-8, so the entry holds
 * text. zipFile is created or truncated, never appended to.
 */
package app.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class ZipFiles {

    public static Path writeZipEntry(Path zipFile, File sourceFile, String entryName) throws IOException {

        // Closing the outer stream finishes the archive and closes the file, even when reading the
        // source fails.
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(zipFile)))) {
            ZipEntry entry = new ZipEntry(entryName);
            zipOutputStream.putNextEntry(entry);
            String data;
            try (FileInputStream inputStream = new FileInputStream(sourceFile)) {
                // The whole source file is held in memory as one String.
                data = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            }

            IOUtils.write(data, zipOutputStream, StandardCharsets.UTF_8);

            zipOutputStream.closeEntry();
            zipOutputStream.flush();
        }

        return zipFile;
    }

}
