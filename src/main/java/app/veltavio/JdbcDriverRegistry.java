/*
 * Loads JDBC drivers from JAR files the user supplies and registers them with DriverManager. Each
 * JAR gets its own URLClassLoader, recorded per DriverType so unload can later deregister the
 * driver and close the loaders to release the files. install checks that a JAR holds the expected
 * driver class, then hands it to a DriverStore; loadDriver later scans that store and registers
 * the first JAR that yields a usable driver. The shared instance keeps its store in a folder under
 * the user's home directory, with a separate folder when the application runs in test mode.
 */
package app.veltavio;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;

import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import app.utils.NodeUtils;

public class JdbcDriverRegistry {
    private JdbcDriverRegistry(DriverStore store) {
        this.store = store;
    }

    /**
     * Class loaders per {@link DriverType}, kept so that drivers can be unloaded.
     */
    private final ListMultimap<DriverType, URLClassLoader> loadersByDriver = ArrayListMultimap.create();
    /**
     * Stores JAR files of user-provided JDBC drivers in a folder under {@code $HOME}.
     */
    private final DriverStore store;
    /**
     * Created on the first getInstance call and reused afterwards; forPath instances are never
     * stored here.
     */
    private static JdbcDriverRegistry instance;

    public static JdbcDriverRegistry getInstance() {
        if (instance == null) {
            Path path;
            // Test mode uses its own folder so that test runs do not touch the user's real saved
            // drivers.
            if (NodeUtils.isTestMode()) {
                path = Paths.get(System.getProperty("user.home"), AppPaths.DRIVERS_DIR, "UserProvidedDriverRegistryTest");
            }else {
                path = Paths.get(System.getProperty("user.home"), AppPaths.DRIVERS_DIR, "user-provided-drivers");
            }
            instance = new JdbcDriverRegistry(new DriverStore(path));
        }
        return instance;
    }

    /**
     * Builds a separate registry over the given folder, independent of the shared instance and its
     * loaders.
     */
    static JdbcDriverRegistry forPath(Path path) {
        return new JdbcDriverRegistry(new DriverStore(path));
    }

    /**
     * Only checks that the driver class can be found through a new loader; nothing is registered
     * with DriverManager, although the loader stays recorded for v.
     */
    public boolean registerFrom(Path jarPath, DriverType v) {
        return loadDriverClass(jarPath, v) != null;
    }

    private Class loadDriverClass(Path jarPath, DriverType v) {
        try {
            // The loader is recorded before the class lookup, so unload can close it even when the
            // lookup fails.
            URLClassLoader loader = new URLClassLoader(new URL[]{jarPath.toUri().toURL()});
            loadersByDriver.put(v, loader);
            // Passing false for initialize means the driver's static initializer does not run
            // here.
            return Class.forName(v.getClassName(), false, loader);
        } catch (MalformedURLException | ClassNotFoundException | UnsupportedClassVersionError e) {
            // Class may be valid, but require JRE version higher than currently installed as $java.home
            Logger.debug(e);
            return null;
        }
    }

    /**
     * Makes a best attempt to register a saved JDBC driver of the specified type.
     *
     * @return {@code true} when a driver of this type is registered, or {@code false} when no valid/compatible
     * JAR file was found.
     */
    public boolean loadDriver(DriverType v) throws IOException {
        // Returns early when a wrapped driver with this class name is already in DriverManager, so
        // repeated calls do not load the JAR again.
        if (isDriverRegistered(v)) {
            return true;
        }
        // Saved JARs are tried in the order the store returns them; the first one that registers
        // ends the search.
        for (Path path : store.findJarPaths(v)) {
            if (tryRegisterFrom(v, path)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isDriverRegistered(DriverType v) {
        for (Enumeration<Driver> it = DriverManager.getDrivers(); it.hasMoreElements(); ) {
            Driver driver = it.nextElement();
            // Only DriverWrapper instances are matched, so a driver of the same class registered
            // in any other way is not counted.
            if (driver instanceof DriverWrapper && ((DriverWrapper) driver).isDriverClass(v.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private boolean tryRegisterFrom(DriverType v, Path path) {
        if (path == null) {
            return false;
        }
        Class c = loadDriverClass(path, v);
        if (c == null) {
            return false;
        }
        try {
            Driver driver = (Driver) c.newInstance();
            // DriverManager hands out only drivers visible to the caller's class loader, which a
            // class from a separate URLClassLoader is not; the wrapper is registered in its place.
            DriverManager.registerDriver(new DriverWrapper(driver));
            return true;
        } catch (InstantiationException | IllegalAccessException | SQLException e) {
            Logger.error(e);
            return false;
        }
    }

    public void install(DriverType v, Path path) throws IOException, SQLException {
        if (!registerFrom(path, v)) {
            throw new IllegalArgumentException(String.format(
                    "%s does not seem to be a JAR file containing %s", path, v.getDisplayName()));
        }
        // Validation succeeded, so this deregisters existing drivers of the type, closes every
        // loader including the one just used to check the JAR, and removes the previously saved
        // copy before the new one is saved.
        unload(v);
        store.saveDriver(v, path);
    }

    public void releaseAll() throws SQLException, IOException {
        // The key set is copied because unload removes entries from loadersByDriver while this
        // loop runs.
        for (DriverType v : new HashSet<>(loadersByDriver.keySet())) {
            unload(v);
        }
        store.clear();
    }

    public void unload(DriverType v) throws SQLException, IOException {
        // First deregister provided drivers from DriverManager.
        for (Driver driver : Collections.list(DriverManager.getDrivers())) {
            if (driver instanceof DriverWrapper &&
                    ((DriverWrapper) driver).isDriverClass(v.getClassName())) {
                DriverManager.deregisterDriver(driver);
            }
        }
        // Now close all URLClassLoaders so JAR files will be released.
        for (URLClassLoader loader : loadersByDriver.get(v)) {
            try {
                loader.close();
            } catch (Exception e) {
                Logger.warn(e);
            }
        }
        // Removing the entries after closing keeps loadersByDriver from holding closed loaders
        // that a later unload would close again.
        loadersByDriver.removeAll(v);
        store.remove(v);
    }
}
