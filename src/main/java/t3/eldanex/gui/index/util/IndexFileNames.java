package t3.eldanex.gui.index.util;

import org.apache.commons.lang3.StringUtils;

import app.utils.TextUtils;

/**
 * Names of the folders and files in which the index manager keeps a collection's saved index
 * configuration.
 */
public final class IndexFileNames {

    private IndexFileNames() {
    }

    public static boolean isValid(String db, String collection) {
        // Both names need non-whitespace text before any folder or file name is built from them.
        return StringUtils.isNotBlank(db) && StringUtils.isNotBlank(collection);
    }

    public static String directoryName(String serverId, String db, String collection) {
        // The parts are joined with underscores before toSafeName. For example, "s1", "db" and
        // "coll" give "s1_db_coll" before sanitizing.
        return TextUtils.toSafeName(serverId + "_" + db + "_" + collection);
    }

    public static String fileName(String serverId, String db, String collection, String file) {
        return directoryName(serverId, db, collection) + "/" + file;
    }
}
