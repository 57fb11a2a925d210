/*
 * Locates the shell executable shipped inside the application's resources, unpacks it into a
 * per-application-version folder under the app directory, and keeps that copy matching the bundled
 * one. resolvePath drives the work: it compares MD5 digests of the unpacked file and the bundled
 * resource, deletes a copy that does not match, re-extracts the executable with its license and
 * library files, then checks that the file can be read and is marked executable. Resource lookups
 * and target paths are both built from the platform folder, the version's user string and the
 * executable name, so getBundledUrl, getPath and unpackLicenses must agree on these parts. Digests
 * are shared across instances through a static cache.
 */
package t3.utils.shell;

import com.google.common.base.Strings;
import com.google.common.io.Resources;
import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.pmw.tinylog.Logger;

import t3.bundled.BundledToolsContext;
import app.utils.AppInfo;
import app.utils.AppPaths;
import app.utils.OperatingSystem;

public class BundledShell extends ShellConfig {
    // digest cache for quick integrity checking
    // this avoids having to read the same file in potential quick succession multiple times
    private static final Map signatureCache = new ConcurrentHashMap<String, byte[]>();

    BundledShell(ShellVersion version) {
        super(LibraryOrigin.BUNDLED, version);
    }

    public boolean isLegacyShell() {
        return this.getVersion().isLegacyShell();
    }

    @Override
    public boolean isAvailable() {
        // Guava's Resources.getResource throws IllegalArgumentException when the resource is
        // absent, so only a found resource returns true and any exception gives false.
        try {
            URL url = this.getBundledUrl();
            return url != null;
        } catch (Exception e) {
            // the resource is missing
        }

        return false;
    }

    private static void evictCache(String cacheKey) {
        signatureCache.remove(cacheKey);
    }

    /**
     * Computes the MD5 of the supplier's bytes only on the first request for a key, and later
     * calls return the stored array; if md5 returns null, ConcurrentHashMap stores nothing and
     * null is returned, so the next call computes again.
     */
    private static byte[] cachedDigest(String cacheKey, Supplier dataSource) {
        return (byte[]) signatureCache.computeIfAbsent(cacheKey, v -> md5(dataSource));
    }

    @SuppressFBWarnings(value = {"WEAK_MESSAGE_DIGEST_MD5"},
            justification = "MD5 is only used for generating a checksum")
    private static byte[] md5(Supplier dataSource) {
        try {
            // Reads the whole content into memory before digesting; exceptions thrown by the
            // supplier are not caught here and reach the caller.
            byte[] data = (byte[]) dataSource.get();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return digest.digest(data);
        } catch (NoSuchAlgorithmException e) {
            // every JVM must include MD5 in its standard library
            // if this cannot be loaded then there is something wrong with the distribution
            return null;
        }
    }

    /**
     * Copies the license files for the shell family, then the native libraries for the current
     * operating system: legacy Windows gets four DLLs, legacy macOS two dylibs, the newer shell
     * one crypt library per platform, and legacy Linux none. unpackResource logs its own failures,
     * so one missing resource does not stop the rest.
     */
    private void unpackLicenses(String platform, String target) {
        try {
            if (this.isLegacyShell()) {
                this.unpackResource(platform, target, "LICENSE-Community.txt");
                this.unpackResource(platform, target, "MPL-2");
                this.unpackResource(platform, target, "THIRD-PARTY-NOTICES");
            }
            else {
                this.unpackResource(platform, target, "LICENSE-crypt-library");
                this.unpackResource(platform, target, "LICENSE-mongosh");
                this.unpackResource(platform, target, "THIRD_PARTY_NOTICES");
            }

            if (OperatingSystem.isWindows()) {
                if (this.isLegacyShell()) {
                    this.unpackResource(platform, target, "libeay32.dll");
                    this.unpackResource(platform, target, "ssleay32.dll");
                    this.unpackResource(platform, target, "msvcp140.dll");
                    this.unpackResource(platform, target, "vcruntime140_1.dll");
                }
                else {
                    this.unpackResource(platform, target, "mongosh_crypt_v1.dll");
                }
            }

            if (OperatingSystem.isMac()) {
                if (this.isLegacyShell()) {
                    this.unpackResource(platform, target, "libcrypto.1.0.0.dylib");
                    this.unpackResource(platform, target, "libssl.1.0.0.dylib");
                }
                else {
                    this.unpackResource(platform, target, "mongosh_crypt_v1.dylib");
                }
            }

            if (OperatingSystem.isLinux() && !this.isLegacyShell()) {
                this.unpackResource(platform, target, "mongosh_crypt_v1.so");
            }
        }
        catch (Exception e) {
            Logger.error(e, "Couldn't unpack resource files");
        }
    }

    /**
     * Existing files are never overwritten. The resource path is platform, optional target, then
     * file, e.g. platform "linux/shell", target "sh-2.4.2" and resource "LICENSE-mongosh" give
     * "linux/shell/sh-2.4.2/LICENSE-mongosh"; with a null target the middle part is left out.
     */
    private void unpackResource(String platform, String target, String resource) {
        File tfile = this.resolveFile(target, resource);
        if (tfile.exists()) {
            return;
        }

        try {
            String resourceFile = platform;
            if (target != null) {
                resourceFile += "/" + target;
            }
            resourceFile += "/" + resource;
            URL resourceURL = Resources.getResource(BundledToolsContext.class, resourceFile);
            FileUtils.copyURLToFile(resourceURL, tfile);
        }
        catch (Exception e) {
            Logger.error(e, "Couldn't unpack bundled third-party resource: " + resource);
        }
    }

    private File resolveFile(String target, String file) {
        String shell = "shell";
        if (!this.isLegacyShell()) {
            shell = "mongosh";
        }
        return Paths.get(AppPaths.getAppDir().toAbsolutePath().toString(), "third-party", AppInfo.getInstance().getVersionName(), shell, target, file).toFile();
    }

    /**
     * The legacy shell is "mongo" and the newer one "mongosh", with ".exe" appended on Windows,
     * e.g. "mongosh.exe".
     */
    public String getExecutableName() {
        String name;
        if (this.isLegacyShell()) {
            name = "mongo";
        } else {
            name = "mongosh";
        }
        return name + (OperatingSystem.isWindows() ? ".exe" : "");
    }

    @Override
    public String getPath() {
        // Only computes the location and checks or extracts nothing; for VSH on Linux the result
        // ends in "third-party/<version name>/mongosh/sh-2.4.2/mongosh".
        String exeName = this.getExecutableName();
        return this.resolveFile(this.getVersion().getUserString(), exeName).toString();
    }

    @Override
    public String resolvePath() throws ShellException {
        try {
            String targetFile = this.getPath();

            // Resolved before anything on disk is touched, so a missing bundled resource fails at
            // once into the outer catch.
            URL resourceUrl = this.getBundledUrl();
            File tfile = new File(targetFile);

            if (tfile.exists()) {
                // Stays empty when the digest of the unpacked file cannot be computed, so the
                // comparison below fails and the file is deleted and restored.
                byte[] targetSignature = new byte[0];

                // get the signature for the file at the location
                try {
                    // Putting the modification time in the key makes a rewritten file miss the
                    // cache and be digested again.
                    String signatureCacheKey = targetFile + "$" + tfile.lastModified();
                    targetSignature = cachedDigest(signatureCacheKey, () -> {
                        try {
                            return IOUtils.toByteArray(tfile.toURI());
                        } catch (IOException e1) {
                            // Wrapped unchecked because the supplier cannot throw IOException; the
                            // surrounding catch picks it up.
                            throw new RuntimeException(e1);
                        }
                    });
                }
                catch (Exception e) {
                    Logger.error(e, "Could not determine signature of file at '" + targetFile + "'.");
                }

                byte[] bundledSignature;

                // get the signature of the bundled file
                try {
                    bundledSignature = cachedDigest(resourceUrl.toString(), () -> {
                        try {
                            return IOUtils.toByteArray(resourceUrl);
                        } catch (IOException e1) {
                            throw new RuntimeException(e1);
                        }
                    });
                }
                catch (Exception e) {
                    Logger.error(e, "Could not determine signature of resource at '" + resourceUrl.toString() + "'.");
                    throw new ShellException(this.shell, targetFile, "Bundled executable could not be unpacked.");
                }

                // if the signatures don't match, the file at the path is outdated or corrupted
                // forcibly delete the file so we can replace it
                if (!Arrays.equals(bundledSignature, targetSignature)) {
                    Logger.warn("Bundled file at '" + tfile + "' was modified and will be restored.");

                    try {
                        FileUtils.forceDelete(tfile);
                    }
                    catch (Exception e) {
                        Logger.error(e, "Could not delete out of date bundled file at '" + tfile + "'.");
                        throw new ShellException(this.shell, targetFile, "Bundled executable could not be unpacked.");
                    }
                }
            }

            if (!tfile.exists()) {
                Logger.info("Bundled executable was not yet unpacked. (expected at '" + targetFile + "')");

                // drop any cached signature for this path
                evictCache(targetFile);

                // clear out the shell folder when this version's folder does not exist yet
                try {
                    // When the folder for this shell version does not exist yet, its parent, the
                    // shell folder for this application version, is deleted along with every other
                    // version unpacked in it.
                    if (!tfile.getParentFile().exists()) {
                        org.apache.commons.io.FileUtils.deleteQuietly(tfile.getParentFile().getParentFile());
                    }
                }
                catch (Exception e) { //NOSONAR
                    Logger.error(e, "Previous bundled executables could not be deleted. (target was '" + targetFile + "')");
                }

                // extract and copy it to our location
                try {
                    FileUtils.forceMkdir(tfile.getParentFile());
                    // Licenses and libraries are unpacked only together with a fresh executable,
                    // and their failures are logged inside unpackLicenses without failing
                    // resolution.
                    FileUtils.copyURLToFile(resourceUrl, tfile);

                    // unpack licenses for the target platform
                    this.unpackLicenses(this.getPlatformDir(), this.getVersion().getUserString());
                }
                catch (Exception e) {
                    Logger.error(e, "Bundled executable could not be unpacked. (target was '" + targetFile + "')");
                    throw new ShellException(this.shell, targetFile, "Bundled executable could not be unpacked.");
                }
            }

            // verify that the executable is actually readable
            // if some error occurs here, we assume the file is not usable
            try {
                // Reads the entire file only to prove it is readable; the bytes are discarded.
                IOUtils.toByteArray(tfile.toURI());
            }
            catch (Exception e) {
                Logger.error(e, "Bundled executable could not be read. (location: '" + targetFile + "')");
                throw new ShellException(this.shell, targetFile, "Bundled executable could not be unpacked.");
            }

            // ensure it's marked executable as required
            try {
                // The flag is set only when missing, and setExecutable(true) applies to the owner
                // only.
                if (!tfile.canExecute()) {
                    tfile.setExecutable(true);
                }
            }
            catch (Exception e) { //NOSONAR
                Logger.error(e, "Bundled executable could not be marked as executable. (location: '" + targetFile + "')");
                throw new ShellException(this.shell, targetFile, "Bundled executable could not be unpacked.");
            }

            Logger.debug("Path is '" + targetFile + "'.");
            return targetFile;
        }
        catch (Exception e) {
            // This catch also receives the ShellExceptions thrown above, so callers always get a
            // new ShellException whose detail is empty rather than the target path.
            Logger.warn(e, "Unexpected error while trying to locate and unpack the bundled resource.");
            throw new ShellException(this.shell, null, "Bundled executable could not be unpacked.");
        }
    }

    /**
     * Looks up <platform dir>/<user string>/<executable> relative to BundledToolsContext, e.g.
     * "win/shell/4.4.x/mongo.exe" for V44 on Windows; Guava throws IllegalArgumentException when
     * it is absent.
     */
    private URL getBundledUrl() {
        String exeName = this.getExecutableName();
        String target = this.getVersion().getUserString();
        String source = this.getPlatformDir();

        return Resources.getResource(BundledToolsContext.class, source + "/" + target + "/" + exeName);
    }

    /**
     * Maps the operating system to its resource folder, checking Apple Silicon Macs before Intel
     * Macs, and appends "/shell", e.g. "aarch64-mac/shell".
     */
    private String getPlatformDir() {
        String dir = null;

        if (OperatingSystem.isWindows()) {
            dir = "win";
        }
        else if (OperatingSystem.isMac()) {
            if (OperatingSystem.isAarch64()) {
                dir = "aarch64-mac";
            }
            else {
                dir = "mac";
            }
        }
        else if (OperatingSystem.isLinux()) {
            dir = "linux";
        }

        return dir + "/shell";
    }

    @Override
    public String getLabel() {
        // Dots become underscores, e.g. VSH with version string "2.4.2" gives "Bundled 2_4_2"; a
        // null version string leaves "Bundled ".
        return "Bundled " + Strings.nullToEmpty(this.getVersionString()).replace(".", "_");
    }

}
