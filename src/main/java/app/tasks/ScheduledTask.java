/*
 * Lists the kinds of task in the tasks tree. Each constant carries a type key, a display
 * description, an optional licensed feature, an optional icon and a set of option flags. A static
 * map built from values() turns stored type keys back into constants. The option flags decide the
 * results of ignoreReadOnly and ignoreIdFieldProjectedOut, and the feature decides whether the
 * current license allows the task.
 */
package app.tasks;

import static t3.tasks.ui.TaskOption.DEFAULT;
import static t3.tasks.ui.TaskOption.EXPORTS_DATA;
import static t3.tasks.ui.TaskOption.IGNORES_ID_PROJECTED_OUT;
import static t3.tasks.ui.TaskOption.IMPORTS_DATA;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import app.resource.TypeDescriptor;
import app.eldanex.gui.AppWindow;
import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.utils.gui.icons.IconKey;

public enum ScheduledTask implements TypeDescriptor {
    COLLECTION_IMPORT(
            "collectionImport",
            "Collection Import",
            AppFeature.IMPORT_FROM_ANOTHER_COLLECTION,
            IconKey.TaskImport,
            EnumSet.of(IMPORTS_DATA)),
    CSV_IMPORT(
            "csvImport",
            "CSV Import",
            AppFeature.IMPORT_FROM_CSV,
            IconKey.TaskImport,
            EnumSet.of(IMPORTS_DATA)),
    DCS(
            "dcs",
            "Data Compare & Sync",
            AppFeature.COMPARE_AND_SYNC,
            IconKey.DCS,
            EnumSet.of(DEFAULT)),
    JSON_IMPORT(
            "jsonImport",
            "JSON Import",
            AppFeature.IMPORT_FROM_JSON,
            IconKey.TaskImport,
            EnumSet.of(IMPORTS_DATA)),
    SQL_IMPORT(
            "sqlImport",
            "SQL Import",
            AppFeature.SQL_IMPORT,
            IconKey.TaskImport,
            EnumSet.of(IMPORTS_DATA)),
    MIGRATION_FROM_SQL(
            "migrationFromSql",
            "SQL → MongoDB Migration",
            AppFeature.SQL_MIGRATION,
            IconKey.SQLMigration,
            EnumSet.of(IMPORTS_DATA)),
    MIGRATION_TO_SQL(
            "migrationToSql",
            "MongoDB → SQL Migration",
            AppFeature.SQL_MIGRATION,
            IconKey.SQLMigration,
            EnumSet.of(EXPORTS_DATA)),
    BSON_FOLDER_IMPORT(
            "bsonFolderImport",
            "BSON Import - mongodump folder",
            AppFeature.IMPORT_FROM_MONGODUMP_FOLDER,
            IconKey.TaskImport,
            EnumSet.of(IMPORTS_DATA)),
    BSON_ARCHIVE_IMPORT(
            "bsonArchiveImport",
            "BSON Import - mongodump archive",
            AppFeature.IMPORT_FROM_MONGODUMP_ARCHIVE,
            IconKey.TaskImport,
            EnumSet.of(IMPORTS_DATA)),
    /**
     * FAILED_TO_LOAD has neither a feature nor an icon, so getIcon returns null and the license
     * check returns true at once.
     */
    FAILED_TO_LOAD(
            "failedToLoad",
            "Failed to load",
            null,
            null,
            EnumSet.of(DEFAULT)),
    /**
     * EXPORT has no feature, so canBeUsedWithCurrentLicense returns true without consulting
     * AppInfo.
     */
    EXPORT(
            "export",
            "Export",
            null,
            IconKey.TaskExport,
            EnumSet.of(EXPORTS_DATA)),
    RESCHEMA(
            "reschema",
            "Reschema",
            AppFeature.RESCHEMA,
            IconKey.ReschemaTreeIcon,
            EnumSet.of(EXPORTS_DATA, IMPORTS_DATA, IGNORES_ID_PROJECTED_OUT)),
    DATA_MASKING(
            "dataMasking",
            "Data Masking",
            AppFeature.DATA_MASKING,
            IconKey.DataMaskingTreeIcon,
            EnumSet.of(EXPORTS_DATA, IMPORTS_DATA, IGNORES_ID_PROJECTED_OUT)),
    INTELLISHELL_SCRIPT(
            "intelliShellScript",
            "IntelliShell Script",
            AppFeature.INTELLISHELL_SCRIPT_TASK,
            IconKey.IntelliShellTreeIcon,
            EnumSet.of(DEFAULT)),
    /**
     * FOLDER and LOCALRESOURCESNODE have an empty description and no feature, so getDescription
     * returns an empty string for them.
     */
    FOLDER(
            "folder",
            "",
            null,
            IconKey.OpenConnectionsTreeFolder,
            EnumSet.of(DEFAULT)),
    LOCALRESOURCESNODE(
            "localResourcesNode",
            "",
            null,
            IconKey.LocalFolder,
            EnumSet.of(DEFAULT));

    /**
     * The map is keyed by the type string and filled once during class initialization, after every
     * constant exists. All sixteen type keys are distinct, so no entry overwrites another.
     */
    static final Map taskTypeMap = new HashMap();

    static {
        for (ScheduledTask scheduledTask : ScheduledTask.values()) {
            taskTypeMap.put(scheduledTask.type, scheduledTask);
        }
    }

    private final String type;
    private final String description;
    private final IconKey icon;
    private final AppFeature appFeature;
    /**
     * These flags drive ignoreReadOnly and ignoreIdFieldProjectedOut. A set holding only DEFAULT
     * gives true for the first and false for the second.
     */
    private final EnumSet options;

    ScheduledTask(final String type, final String description, final AppFeature appFeature, final IconKey icon, EnumSet options) {
        this.type = type;
        this.description = description;
        this.appFeature = appFeature;
        this.icon = icon;
        this.options = options;
    }

    /**
     * Returns null for any key that is not in the map, including null; the lookup is exact, so
     * 'CsvImport' does not match 'csvImport'.
     */
    public static ScheduledTask fromType(String type) {
        return (ScheduledTask) taskTypeMap.get(type);
    }

    public String getType() {
        return type;
    }

    @Override
    public IconKey getIcon() {
        return icon;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Only a set with IMPORTS_DATA and without EXPORTS_DATA gives false. For example, CSV_IMPORT
     * gives false, while EXPORT, RESCHEMA (both flags) and DCS (DEFAULT) all give true.
     */
    public boolean ignoreReadOnly() {
        if (options.contains(EXPORTS_DATA) && options.contains(IMPORTS_DATA)) {
            return true;
        }

        if(options.contains(EXPORTS_DATA)) {
            return true;
        }

        if(options.contains(IMPORTS_DATA)) {
            return false;
        }

        return true; // tasks that neither import nor export data
    }

    /**
     * True only for RESCHEMA and DATA_MASKING, the two constants that carry
     * IGNORES_ID_PROJECTED_OUT.
     */
    public boolean ignoreIdFieldProjectedOut() {
        return options.contains(IGNORES_ID_PROJECTED_OUT);
    }

    /**
     * A task without a feature passes at once. When online is true, the answer comes from
     * AppInfo.hasFeature alone; otherwise AppInfo.checkFeature receives the main window's shell
     * along with the feature.
     */
    public boolean canBeUsedWithCurrentLicense(final boolean online) {
        if(appFeature == null) {
            return true;
        }

        if(online) {
            return AppInfo.hasFeature(appFeature);
        }

        return AppInfo.checkFeature(AppWindow.getShell(), appFeature);
    }

    public AppFeature getAppFeature() {
        return appFeature;
    }
}
