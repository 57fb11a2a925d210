package t3.utils.completion;

import app.utils.HelpEntry;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

/**
 * The unchecked warning comes from the raw ImmutableMap type of shellMemberMap and its untyped
 * builders, which let the outer map hold nested maps of sets without generic parameters. Callers
 * must cast the values they read back, to a map of member name to a set of type names.
 */
@SuppressWarnings("unchecked")
public class CompletionData {

    /**
     * Completion entries for the date hashtags, each tagged with the category "hashtag" and a
     * one-line definition. Guava's ImmutableList keeps insertion order, so entries come out in the
     * order written here. The "this" and "thiscal" forms for week, month and year carry the same
     * description, so both spellings complete to the same meaning. The list rejects null elements,
     * so definitionDoc must not return null or class initialization fails.
     */
    public static final ImmutableList<HelpEntry> hashtags = ImmutableList.of(
            new HelpEntry("#nexthour", "hashtag", definitionDoc("Within the next hour.")),
            new HelpEntry("#lasthour", "hashtag", definitionDoc("Within the last hour.")),
            new HelpEntry("#nextminute", "hashtag", definitionDoc("Within the next minute.")),
            new HelpEntry("#lastminute", "hashtag", definitionDoc("Within the last minute.")),
            new HelpEntry("#uptonow", "hashtag", definitionDoc("Any time before now (in the past).")),
            new HelpEntry("#fromnow", "hashtag", definitionDoc("Any time from now (in the future).")),
            new HelpEntry("#aftertoday", "hashtag", definitionDoc("Any time after today.")),
            new HelpEntry("#beforetoday", "hashtag", definitionDoc("Any time before today.")),
            new HelpEntry("#today", "hashtag", definitionDoc("Any time today.")),
            new HelpEntry("#tomorrow", "hashtag", definitionDoc("Any time tomorrow.")),
            new HelpEntry("#yesterday", "hashtag", definitionDoc("Any time yesterday.")),
            new HelpEntry("#lastweek", "hashtag", definitionDoc("The last seven days.")),
            new HelpEntry("#lastcalweek", "hashtag", definitionDoc("The calendar week before the current calendar week.")),
            new HelpEntry("#nextweek", "hashtag", definitionDoc("The next week (the rest of today plus the next 7 calendar days).")),
            new HelpEntry("#nextcalweek", "hashtag", definitionDoc("The next calendar week following the current calendar week.")),
            new HelpEntry("#thisweek", "hashtag", definitionDoc("The current calendar week (Monday to Sunday).")),
            new HelpEntry("#thiscalweek", "hashtag", definitionDoc("The current calendar week (Monday to Sunday).")),
            new HelpEntry("#lastmonth", "hashtag", definitionDoc("The last month leading up to and including the start of today until now.")),
            new HelpEntry("#lastcalmonth", "hashtag", definitionDoc("The last calendar month before the current month.")),
            new HelpEntry("#nextmonth", "hashtag", definitionDoc("The next month from today including the rest of today.")),
            new HelpEntry("#nextcalmonth", "hashtag", definitionDoc("The next calendar month following the current month.")),
            new HelpEntry("#thismonth", "hashtag", definitionDoc("The current calendar month.")),
            new HelpEntry("#thiscalmonth", "hashtag", definitionDoc("The current calendar month.")),
            new HelpEntry("#lastyear", "hashtag", definitionDoc("The last year up to and including the start of today until now.")),
            new HelpEntry("#lastcalyear", "hashtag", definitionDoc("The last calendar year before this year.")),
            new HelpEntry("#nextyear", "hashtag", definitionDoc("The next year from now including the rest of today.")),
            new HelpEntry("#nextcalyear", "hashtag", definitionDoc("The next calendar year after this year.")),
            new HelpEntry("#thisyear", "hashtag", definitionDoc("The current calendar year.")),
            new HelpEntry("#thiscalyear", "hashtag", definitionDoc("The current calendar year."))
    );

    // Shell object type -> member name -> types of the value that member returns.
    public static final ImmutableMap shellMemberMap = ImmutableMap.builder()
            .put("collection", ImmutableMap.builder()
                    .put("find", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("aggregate", ImmutableSet.of("command-cursor", "prettyable"))
                    .put("explain", ImmutableSet.of("collection_explain"))
                    .put("getPlanCache", ImmutableSet.of("planCache"))
                    .put("initializeOrderedBulkOp", ImmutableSet.of("bulk"))
                    .put("initializeUnorderedBulkOp", ImmutableSet.of("bulk"))
                    .build()
            )
            .put("query-cursor", ImmutableMap.builder()
                    .put("_addSpecial", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("addOption", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("batchSize", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("collation", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("hint", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("limit", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("max", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("maxScan", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("maxTimeMS", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("min", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("noCursorTimeout", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("readConcern", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("readPref", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("returnKey", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("showDiskLoc", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("showRecordId", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("skip", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("snapshot", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("sort", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("pretty", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("tailable", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("allowPartialResults", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("allowDiskUse", ImmutableSet.of("query-cursor", "prettyable"))
                    .build()
            )
            .put("bulk", ImmutableMap.builder()
                    .put("find", ImmutableSet.of("bulk_find"))
                    .build()
            )
            .put("bulk_find", ImmutableMap.builder()
                    .put("upsert", ImmutableSet.of("bulk_find_upsert"))
                    .build()
            )
            .put("database", ImmutableMap.builder()
                    .put("getMongo", ImmutableSet.of("connection"))
                    .put("getSiblingDB", ImmutableSet.of("database"))
                    .put("getSisterDB", ImmutableSet.of("database"))
                    .put("getCollection", ImmutableSet.of("collection"))
                    .build()
            )
            .put("connection", ImmutableMap.builder()
                    .put("getDB", ImmutableSet.of("database"))
                    .build()
            )
            .build();
}
