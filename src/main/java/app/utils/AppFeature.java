package app.utils;

import java.util.EnumSet;
import java.util.Set;

/**
 * The features that depend on the licensed edition. Each feature names the editions that enable
 * it; {@link AppInfo} checks them against the current licence.
 */
public enum AppFeature {
    /**
     * The editions come from Tier, a separate class. Enum constants are created before the enum's
     * own static fields, so they could not use arrays declared in AppFeature, while Tier is
     * initialised on first use.
     */
    COLLECTION_TAB("Collection tab", Tier.ALL_EDITIONS),
    INTELLISHELL("IntelliShell", Tier.ALL_EDITIONS),
    AGGREGATION_EDITOR("Aggregation editor", Tier.ALL_EDITIONS),
    GRIDFS_TAB("GridFS", Tier.ALL_EDITIONS),
    GRIDFS_BUCKET_MANAGEMENT("GridFS Bucket Management", Tier.ALL_EDITIONS),
    VISUAL_EXPLAIN("Visual explain", Tier.ALL_EDITIONS),
    SERVER_STATUS_CHARTS("Server status charts", Tier.ALL_EDITIONS),
    USERS_TAB("Users tab", Tier.ALL_EDITIONS),
    ROLES_TAB("Roles tab", Tier.ALL_EDITIONS),
    DATABASE_STATISTICS("Database statistics", Tier.ALL_EDITIONS),
    IMPORT_FROM_JSON("Import from JSON", Tier.ALL_EDITIONS),
    IMPORT_FROM_CSV("Import from CSV", Tier.ALL_EDITIONS),
    IMPORT_FROM_ANOTHER_COLLECTION("Import from another collection", Tier.ALL_EDITIONS),
    IMPORT_FROM_MONGODUMP_FOLDER("Import from mongodump Folder", Tier.ALL_EDITIONS),
    IMPORT_FROM_MONGODUMP_ARCHIVE("Import from mongodump Archive", Tier.ALL_EDITIONS),
    EXPORT_CURRENT_CURSOR("Export current cursor", Tier.ALL_EDITIONS),
    EXPORT_SELECTED_DOCUMENTS("Export selected documents", Tier.ALL_EDITIONS),
    COPY_CONNECTION_TREE_ITEMS("Copy connection tree items", Tier.ALL_EDITIONS),
    ADD_EDIT_VALIDATORS("Add edit validators", Tier.ALL_EDITIONS),
    IN_PLACE_EDITING("In place editing", Tier.ALL_EDITIONS),
    QUERY_CODE_GENERATION_MONGOSHELL("Query Code (mongo shell)", Tier.ALL_EDITIONS),
    TREE_VIEW_SEARCH("Tree view search", Tier.ALL_EDITIONS),
    TABLE_VIEW_SEARCH("Table view search", Tier.ALL_EDITIONS),
    VISUAL_QUERY_BUILDER("Visual query builder", Tier.BASIC_AND_UP),
    SAVED_QUERIES_AND_HISTORY("Saved queries and history", Tier.BASIC_AND_UP),
    QUERY_PROFILER("Query profiler", Tier.BASIC_AND_UP),
    COPY_INDEX("Copy index", Tier.BASIC_AND_UP),
    CONNECTION_COLORING("Connection coloring", Tier.BASIC_AND_UP),
    TAB_COLORING("Tab coloring", Tier.BASIC_AND_UP),
    VALUE_SEARCH("Value search", Tier.BASIC_AND_UP),
    EXPORT_AGGREGATION_QUERY("Export of Aggregation Queries", Tier.BASIC_AND_UP),
    MAP_REDUCE("Map-Reduce", Tier.BASIC_AND_UP),
    INTELLISHELL_SCRIPT_TASK("IntelliShell Script Tasks", Tier.BASIC_AND_UP),
    TASKS("Tasks", Tier.BASIC_AND_UP),
    AI_HELPER("AI Helper", Tier.BASIC_AND_UP),
    SQL_QUERY("SQL Query", Tier.PRO_AND_UP),
    SQL_IMPORT("SQL Import", Tier.PRO_AND_UP),
    SQL_MIGRATION("SQL Migration", Tier.PRO_AND_UP),
    SCHEMA_EXPLORER("Schema explorer", Tier.PRO_AND_UP),
    COMPARE_AND_SYNC("Compare and sync", Tier.PRO_AND_UP),
    TASK_SCHEDULING("Task scheduling", Tier.PRO_AND_UP),
    RESCHEMA("Reschema", Tier.PRO_AND_UP),
    QUERY_CODE_GENERATION_RUBY("Query Code (Ruby)", Tier.PRO_AND_UP),
    QUERY_CODE_GENERATION_PYTHON("Query Code (Python)", Tier.PRO_AND_UP),
    QUERY_CODE_GENERATION_NODE("Query Code (Node.js)", Tier.PRO_AND_UP),
    QUERY_CODE_GENERATION_JAVA("Query Code (Java)", Tier.PRO_AND_UP),
    QUERY_CODE_GENERATION_CSHARP("Query Code (C#)", Tier.PRO_AND_UP),
    QUERY_CODE_GENERATION_PHP("Query Code (PHP)", Tier.PRO_AND_UP),
    TEAM_SHARING("Team sharing", Tier.ULTIMATE),
    READ_ONLY_LOCK("Read only lock", Tier.ULTIMATE),
    KERBEROS_AND_LDAP_AUTH("Kerberos and LDAP Authentication", Tier.ULTIMATE),
    DATA_MASKING("Data masking", Tier.ULTIMATE),
    SSH_CREDENTIAL_MANAGEMENT("SSH Credential Management", Tier.ULTIMATE),
    ORACLE_DB("Oracle Connections", Tier.ULTIMATE),
    DB2("DB2 Connections", Tier.ULTIMATE),
    SYBASE_DB("Sybase Connections", Tier.ULTIMATE);

    /** The edition groups that enable the features. */
    private static final class Tier {
        /**
         * This holds every Edition constant, so an edition added later enables these features as
         * well.
         */
        static final Edition[] ALL_EDITIONS = Edition.values();
        static final Edition[] BASIC_AND_UP = {Edition.CORE, Edition.PRO, Edition.PROFESSIONAL, Edition.ENTERPRISE};
        static final Edition[] PRO_AND_UP = {Edition.PRO, Edition.PROFESSIONAL, Edition.ENTERPRISE};
        static final Edition[] ULTIMATE = {Edition.ENTERPRISE};
    }

    private final String feature;
    private final Set<Edition> enablingEditions;

    AppFeature(String feature, Edition[] editions) {
        this.feature = feature;
        // An EnumSet holds the editions in Edition's declaration order, whatever the array order,
        // and drops duplicates.
        this.enablingEditions = EnumSet.noneOf(Edition.class);
        for (Edition e : editions) {
            enablingEditions.add(e);
        }
    }

    /**
     * The feature's name as shown to the user.
     */
    public String getFeature() {
        return feature;
    }

    public Set<Edition> getEnablingEditions() {
        // It returns a copy, so callers cannot change which editions enable the feature.
        return EnumSet.copyOf(enablingEditions);
    }

    /**
     * Whether any of the given editions enables this feature.
     */
    public boolean isEnabledBy(Set<Edition> editions) {
        // A null set enables nothing, and so does an empty one.
        return editions != null && editions.stream().anyMatch(enablingEditions::contains);
    }

    /**
     * The lowest edition that enables this feature.
     */
    public Edition minimumEnablingEdition() {
        // "Lowest" means first in Edition's declaration order. An empty edition list would throw
        // NoSuchElementException here.
        return enablingEditions.iterator().next();
    }
}
