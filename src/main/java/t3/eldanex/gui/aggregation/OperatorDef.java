package t3.eldanex.gui.aggregation;

import t3.utils.connman.version.ServerVersion;

/**
 * The aggregation pipeline stage operators, each with a short definition and the oldest MongoDB
 * server version that runs it.
 */
public enum OperatorDef {
    /**
     * Each entry is the name as written in a pipeline, the definition shown to the user, then the
     * major and minor number of the oldest server version that runs the stage. For example, 5, 1
     * stands for version 5.1.
     */
    ADDFIELDS("$addFields", "Adds new fields to documents; existing fields with the same names are overwritten.", 3, 4),
    BUCKET("$bucket", "Groups documents into buckets by boundaries on an expression.", 3, 4),
    BUCKETAUTO("$bucketAuto", "Groups documents into a given number of buckets of about equal size.", 3, 4),
    COLLSTATS("$collStats", "Returns statistics about a collection or view.", 3, 4),
    COUNT("$count", "Returns one document holding the number of documents that reach this stage.", 3, 4),
    CURRENTOP("$currentOp", "Returns information on the active and dormant operations of the deployment.", 3, 6),
    DENSIFY("$densify", "Adds documents to fill gaps in a sequence of field values.", 5, 1),
    DOCUMENTS("$documents", "Returns literal documents from input values.", 5, 1),
    FACET("$facet", "Runs several sub-pipelines on the same input documents in one stage.", 3, 4),
    FILL("$fill", "Fills null and missing field values in documents.", 5, 3),
    GEONEAR("$geoNear", "Returns documents ordered by distance from a geospatial point.", 2, 4),
    GRAPHLOOKUP("$graphLookup", "Runs a recursive search on a collection.", 3, 4),
    GROUP("$group", "Groups documents by an identifier expression and applies accumulators to each group.", 2, 2),
    INDEXSTATS("$indexStats", "Returns statistics about the use of each index of the collection.", 3, 2),
    LIMIT("$limit", "Passes the first n documents on unmodified.", 2, 2),
    LISTLOCALSESSIONS("$listLocalSessions", "Lists the sessions cached in memory by the connected server.", 3, 6),
    LISTSAMPLEDQUERIES("$listSampledQueries", "Returns the sampled queries of all or one collection.", 7, 0),
    LISTSEARCHINDEXES("$listSearchIndexes", "Returns the search indexes of a collection.", 6, 0),
    LISTSESSIONS("$listSessions", "Lists the sessions stored in the system.sessions collection.", 3, 6),
    LOOKUP("$lookup", "Performs a left outer join with another collection of the same database.", 3, 2),
    MATCH("$match", "Passes on only the documents that match the given query.", 2, 2),
    MERGE("$merge", "Writes the results of the pipeline into a collection; must be the last stage.", 4, 2),
    OUT("$out", "Writes the results of the pipeline into a collection; must be the last stage.", 2, 6),
    PLANCACHESTATS("$planCacheStats", "Returns the plan cache information of a collection.", 4, 2),
    PROJECT("$project", "Reshapes each document: includes, excludes, adds or computes fields.", 2, 2),
    REDACT("$redact", "Restricts the content of documents based on information stored in the documents.", 2, 6),
    REPLACEROOT("$replaceRoot", "Replaces each document with the given embedded document.", 3, 4),
    REPLACEWITH("$replaceWith", "Replaces each document with the given document; alias of $replaceRoot.", 4, 2),
    SAMPLE("$sample", "Randomly selects the given number of documents.", 3, 2),
    SEARCH("$search", "Performs a full-text search on the fields covered by a search index.", 4, 2),
    SET("$set", "Adds new fields to documents; alias of $addFields.", 4, 2),
    SETWINDOWFIELDS("$setWindowFields", "Computes values over a window of documents in a partition.", 5, 0),
    SKIP("$skip", "Skips the first n documents and passes on the rest unmodified.", 2, 2),
    SORT("$sort", "Reorders the documents by the given sort key.", 2, 2),
    SORTBYCOUNT("$sortByCount", "Groups documents by an expression and sorts the groups by their count.", 3, 4),
    UNIONWITH("$unionWith", "Adds the documents of another collection to the results.", 4, 4),
    UNSET("$unset", "Removes fields from documents.", 4, 2),
    UNWIND("$unwind", "Outputs one document for each element of an array field.", 2, 2);

    private final String operatorName;
    private final String definition;
    private final ServerVersion minMongoServerVersion;

    OperatorDef(String operatorName, String definition, int major, int minor) {
        this.operatorName = operatorName;
        this.definition = definition;
        // Built once per constant from the major and minor number, so comparisons reuse the same
        // value.
        this.minMongoServerVersion = ServerVersion.ofMajorMinor(major, minor);
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getDefinition() {
        return definition;
    }

    public ServerVersion getMinMongoServerVersion() {
        return minMongoServerVersion;
    }

    /**
     * @return true when the given server is older than this operator; an unknown version (null)
     *         is not held against it
     */
    public boolean isInCompatibleVersion(ServerVersion version) {
        // A null version gives false, so when the server version is unknown every operator is
        // offered. Otherwise it is true only when the server is strictly lower than the minimum.
        // For example, 4.4 against $densify (5.1) gives true.
        return version != null && version.isLowerThan(minMongoServerVersion);
    }

    /**
     * @return the operator named, e.g. "$match", or null when the name is no stage operator
     */
    public static OperatorDef fromOperatorName(String name) {
        // An exact, case-sensitive scan of all constants, so "$Match", a name with spaces or a
        // null name gives null. A custom operator therefore has no definition.
        for (OperatorDef def : values()) {
            if (def.operatorName.equals(name)) {
                return def;
            }
        }
        return null;
    }
}
