/*
 * Locates a tool executable packaged as a class-path resource beside BundledToolsContext, unpacks
 * it into a versioned folder under the app data path, and keeps that copy matching the packaged
 * bytes. resolvePath drives the flow. getPath and getResourceUrl give the disk and resource
 * locations, and MD5 digests held in a static cache shared by all instances compare them. A
 * differing copy is deleted and then re-copied with its notice file, and the result is checked for
 * readability and marked executable. isAvailable only checks that the resource exists.
 */
package t3.utils.executable;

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

/**
 * Definition of a bundled tool.
 *
 */
public class BundledTool extends ToolDefinition{

	/**
	 * MD5 digests keyed either by a resource URL string or by a file path plus its modification
	 * time, shared across all instances and threads.
	 */
	private static final Map<String, byte[]> cache = new ConcurrentHashMap<>();

	BundledTool(String name, ToolVersion version){
		super(name, SourceType.BUNDLED, version);
	}

	@Override
	public boolean isAvailable(){
		// Guava's getResource throws rather than returning null when the resource is missing, so a
		// missing tool ends up in the catch.
		try{
			URL resourceUrl = getResourceUrl();
			return resourceUrl != null;
		}
		catch(Exception e){
			return false;
		}
	}

	private static void evictCache(String path){
		cache.remove(path);
	}

	private static byte[] getCachedDigest(String path, Supplier<byte[]> supplier){
		// computeIfAbsent stores no mapping when computeMd5 returns null, so a failed digest is
		// computed again on the next call.
		return cache.computeIfAbsent(path, k -> computeMd5(supplier));
	}

	@SuppressFBWarnings(value = "WEAK_MESSAGE_DIGEST_MD5", justification = "MD5 is only used for generating a checksum")
	private static byte[] computeMd5(Supplier<byte[]> supplier){
		try{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			return md5.digest(supplier.get());
		}
		catch(NoSuchAlgorithmException e){
			return null;
		}
	}

	/**
	 * Unpacks the third-party notice file, unless it exists already
	 */
	private void unpackResources(String platform, String version){
		try{
			copyResource(platform, version, "THIRD-PARTY-NOTICES");
		}
		catch(Exception e){
			Logger.error(e, "Couldn't unpack resource files");
		}
	}

	/**
	 * Copies the resource to the target file, unless the target file exists already
	 */
	private void copyResource(String platform, String version, String name){
		// For example, name THIRD-PARTY-NOTICES with version 100.9.x resolves into the same folder
		// as the executable. An existing file is kept, so the notice is copied at most once per
		// version folder.
		File file = resolveToolFile(version, name);
		if(file.exists()){
			return;
		}

		try{
			String path = platform;
			if(version != null){
				path += "/" + version;
			}
			URL resource = Resources.getResource(BundledToolsContext.class, path + "/" + name);
			FileUtils.copyURLToFile(resource, file);
		}
		catch(Exception e){
			Logger.error(e, "Couldn't unpack bundled third-party resource: " + name);
		}
	}

	private File resolveToolFile(String version, String name){
		// Builds <data path>/third-party/<app version>/tools/<version>/<name>. For example,
		// mongodump at 100.9.x on Windows becomes .../tools/100.9.x/mongodump.exe.
		return Paths.get(AppPaths.getDataPath()
		                         .toAbsolutePath()
		                         .toString(), "third-party", AppInfo.getInstance().getVersion(), "tools", version, name)
		        .toFile();
	}

	@Override
	public String getPath(){
		String name = this.name + (OperatingSystem.isWindows() ? ".exe" : "");
		File executable = resolveToolFile(getVersion().getUserString(), name);
		return executable.toString();
	}

	@Override
	public String resolvePath() throws ToolException{
		//md5 hashes of the unpacked file and of the bundled resource are cached
		try{
			String path = getPath();
			URL resource = getResourceUrl();
			File file = new File(path);

			//if we have unpacked before, check if the original version is different from the currently unpacked one.
			if(file.exists()){
				// Starts empty so that, if hashing the file fails, it can't equal the resource
				// digest, and the file gets deleted and restored.
				byte[] diskDigest = new byte[]{};

				//compute with additional file modification timestamp,
				//so we detect out of band file changes during runtime and restore the original
				try{
					// Putting the timestamp in the key means an edit on disk produces a new key,
					// forcing a fresh hash instead of reusing the old one.
					diskDigest = getCachedDigest(path + "$" + file.lastModified(), () -> {
						try{
							return IOUtils.toByteArray(file.toURI());
						}
						catch(IOException ex){
							throw new RuntimeException(ex);
						}
					});
				}
				catch(Exception e){
					Logger.error(e, "Could not determine signature of file at '" + path + "'.");
				}

				final byte[] diskDigestFinal = diskDigest;
				final byte[] originalDigest;

				try{
					// The packaged resource doesn't change at runtime, so its digest is keyed by
					// URL alone and computed once.
					originalDigest = getCachedDigest(resource.toString(), () -> {
						try{
							return IOUtils.toByteArray(resource);
						}
						catch(IOException ex){
							throw new RuntimeException(ex);
						}
					});
				}
				catch(Exception e){
					Logger.error(e, "Could not determine signature of resource at '" + resource.toString() + "'.");
					throw new ToolException(source, path, "Bundled executable could not be unpacked.");
				}

				//the unpacked file differs from the bundled resource
				if(!Arrays.equals(originalDigest, diskDigestFinal)){
					Logger.warn("Bundled file at '" + file + "' was modified and will be restored.");
					try{
						FileUtils.forceDelete(file);
					}
					catch(Exception e){
						Logger.error(e, "Could not delete out of date bundled file at '" + file + "'.");
						throw new ToolException(source, path, "Bundled executable could not be unpacked.");
					}
				}
			}

			//if it does not exists, we need to unpack it
			if(!file.exists()){
				Logger.info("Bundled executable was not yet unpacked. (expected at '" + path + "')");
				//drop a cached digest for this path
				evictCache(path);
				try{
					//if the version folder is missing, delete the folder holding previously unpacked versions
					if(!file.getParentFile()
					        .exists()){
						FileUtils.deleteQuietly(file.getParentFile()
						                            .getParentFile());
					}
				}
				catch(Exception e){
					Logger.error(e, "Previous bundled executables could not be deleted. (target was '" + path + "')");
				}
				try{
					FileUtils.forceMkdir(file.getParentFile());
					FileUtils.copyURLToFile(resource, file);
					// Runs only after a fresh copy. Failures inside it are logged, not thrown, so
					// they don't fail the resolve.
					unpackResources(getPlatformDir(), getVersion().getUserString());
				}
				catch(Exception e){
					Logger.error(e, "Bundled executable could not be unpacked. (target was '" + path + "')");
					throw new ToolException(source, path, "Bundled executable could not be unpacked.");
				}
			}

			//read the file once to verify that it is readable
			try{
				// Reads the whole file only to prove it is readable; the bytes are discarded.
				IOUtils.toByteArray(file.toURI());
			}
			catch(Exception e){
				Logger.error(e, "Bundled executable could not be read. (location: '" + path + "')");
				throw new ToolException(source, path, "Bundled executable could not be unpacked.");
			}

			try{
				if(!file.canExecute()){
					file.setExecutable(true);
				}
			}
			catch(Exception e){
				Logger.error(e, "Bundled executable could not be marked as executable. (location: '" + path + "')");
				throw new ToolException(source, path, "Bundled executable could not be unpacked.");
			}
			Logger.debug("Path is '" + path + "'.");
			return path;
		}
		catch(Exception e){
			// This also catches the ToolExceptions thrown above, so callers receive this exception
			// with an empty location rather than the specific one.
			Logger.warn(e, "Unexpected error while trying to locate and unpack the bundled resource.");
			throw new ToolException(source, null, "Bundled executable could not be unpacked.");
		}
	}

	private URL getResourceUrl(){
		String name = this.name + (OperatingSystem.isWindows() ? ".exe" : "");
		String version = getVersion().getUserString();
		// Example: on an Apple Silicon Mac with version 100.9.x this gives
		// aarch64-mac/tools/100.9.x/<name>, resolved relative to the BundledToolsContext package.
		return Resources.getResource(BundledToolsContext.class, getPlatformDir() + "/" + version + "/" + name);
	}

	private String getPlatformDir(){
		String platformDir = null;
		if(OperatingSystem.isWindows()){
			platformDir = "win";
		}
		else if(OperatingSystem.isMac()){
			if(OperatingSystem.isAarch64()){
				platformDir = "aarch64-mac";
			}
			else{
				platformDir = "mac";
			}
		}
		else if(OperatingSystem.isLinux()){
			platformDir = "linux";
		}
		// Always appends /tools, so Linux gives linux/tools, which copyResource later uses as its
		// platform prefix.
		return platformDir + "/tools";
	}

	@Override
	public String getDisplayName(){
		// For V1009 this yields "Bundled version 100_9", since dots become underscores.
		return "Bundled " + Strings.nullToEmpty(getVersionString()).replace(".", "_");
	}
}
