/*
 * Gives each listed enum constant a small case number (KERBEROS 1, LDAP 2, JSON_IMPORT 1 up to
 * DATA_MASKING 11), indexed by the constant's ordinal. Any constant that is not listed stays 0.
 * Both arrays are filled once, during class initialisation.
 */
package app.eldanex.gui;

import app.tasks.ScheduledTask;
import app.utils.connman.AuthMechanism;

class ConnectionTypeSwitchMap {
    static final int[] scheduledTaskMap;
    /**
     * Sized from the enum loaded at run time, so every ordinal is a valid index. For example,
     * map[LDAP.ordinal()] yields 2.
     */
    static final int[] map = new int[AuthMechanism.values().length];

    static {
        // A NoSuchFieldError is thrown when a named constant is absent from the enum at run time.
        // Catching it leaves that slot at 0 and lets class initialisation finish.
        try {
            map[AuthMechanism.KERBEROS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[AuthMechanism.LDAP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Filled after map, inside the same static block. Each constant is guarded separately, so
        // one missing constant does not block the rest.
        scheduledTaskMap = new int[ScheduledTask.values().length];
        try {
            scheduledTaskMap[ScheduledTask.JSON_IMPORT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            scheduledTaskMap[ScheduledTask.CSV_IMPORT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            scheduledTaskMap[ScheduledTask.COLLECTION_IMPORT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            scheduledTaskMap[ScheduledTask.SQL_IMPORT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            scheduledTaskMap[ScheduledTask.MIGRATION_FROM_SQL.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            scheduledTaskMap[ScheduledTask.MIGRATION_TO_SQL.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            scheduledTaskMap[ScheduledTask.BSON_ARCHIVE_IMPORT.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            scheduledTaskMap[ScheduledTask.BSON_FOLDER_IMPORT.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            scheduledTaskMap[ScheduledTask.DCS.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            scheduledTaskMap[ScheduledTask.RESCHEMA.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            scheduledTaskMap[ScheduledTask.DATA_MASKING.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
    }
}
