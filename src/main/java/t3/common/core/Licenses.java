package t3.common.core;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.pmw.tinylog.Logger;

import t3.common.licensing.License;
import t3.common.licensing.LicenseReader;

/**
 * The licence the running program holds: where its file lies, the licence last read from it and
 * whether that licence lets the product run. Only a key that verifies is ever stored.
 */
public final class Licenses {

    /**
     * Volatile so that readers outside the locks see the latest file and licence.
     */
    private static volatile Path licenseFile;
    private static volatile License current;

    private Licenses() {
    }

    public static Path getLicenseFile() {
        return licenseFile;
    }

    public static void setLicenseFile(Path file) {
        licenseFile = file;
    }

    /**
     * Reads the licence file again; the result replaces the current licence.
     */
    public static synchronized License reload() {
        // Whatever the reader returns replaces the current licence, null included.
        current = new LicenseReader().readLicense();
        return current;
    }

    /**
     * The current licence, or null when there is none.
     */
    public static License getLicense() {
        return current;
    }

    public static boolean isValid() {
        // Read once so that the null check and the status come from the same licence.
        License license = current;
        return license != null && license.getStatus().isActive();
    }

    /**
     * Stores a licence key in the licence file if it verifies, then reloads. Returns false and
     * leaves the file as it was for a key that does not verify.
     */
    public static synchronized boolean install(String keyText) {
        // The key is parsed before anything is written, so a key that yields null never replaces a
        // good file. A file path must already be set.
        if (licenseFile == null || new LicenseReader().parse(keyText) == null) {
            return false;
        }
        try {
            // The absolute path guarantees a parent even for a bare file name such as
            // "license.key".
            Files.createDirectories(licenseFile.toAbsolutePath().getParent());
            Files.writeString(licenseFile, keyText, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.error(e, "Could not store the license key in {}", licenseFile);
            return false;
        }
        // Only reached after a successful write, so the stored licence matches the file.
        reload();
        return true;
    }

    /**
     * One line for the log: the licence type and status, or that there is none.
     */
    public static String getLicenseText() {
        License license = current;
        return license == null ? "No license" : "License: " + license.getName() + " (" + license.getStatus() + ")";
    }
}
