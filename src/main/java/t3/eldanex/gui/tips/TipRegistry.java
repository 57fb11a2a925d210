/*
 * Holds one lookup from progress events and milestones to tip topics, plus four insertion-ordered
 * sets of topics, all built once when the class loads. The lookup mixes ProgressEvent and
 * ProgressMilestone keys in one raw map, so a caller can look up either kind of constant and gets
 * a TipTopic, or null when the key is absent. Map.ofEntries makes the lookup unmodifiable, rejects
 * null keys and fails class initialisation if any key appears twice, so a new entry needs a key
 * not already listed. No key maps to MULTI_CONNECTION.
 */
package t3.eldanex.gui.tips;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import t3.utils.telemetry.ProgressEvent;
import t3.utils.progress.ProgressMilestone;

/**
 * Maps progress events and milestones to tip topics and holds the sets of tip topics shown on the Tips tab.
 */
public class TipRegistry {

    // Several events map to the same tip topic.
    public static final Map eventToTipMap =
            Map.ofEntries(
                    Map.entry(ProgressEvent.OPENED_CONNECTION_FROM_QUICKSTART_PAGE, TipTopic.MAKE_CONNECTION),
                    Map.entry(ProgressEvent.OPENED_CONNECTION_FROM_TOOLBAR_DROP_DOWN, TipTopic.MAKE_CONNECTION),
                    Map.entry(ProgressEvent.OPENED_CONNECTION_FROM_CONNECTION_MANAGER_LIST, TipTopic.MAKE_CONNECTION),
                    Map.entry(ProgressEvent.OPENED_CONNECTION_FROM_MY_CONNECTION_RESOURCES, TipTopic.MAKE_CONNECTION),
                    Map.entry(ProgressEvent.CONNECTED_VERSION, TipTopic.MAKE_CONNECTION),
                    Map.entry(ProgressEvent.OPENED_MONGO_ATLAS_LINK_FROM_QUICKSTART, TipTopic.MAKE_CONNECTION),

                    Map.entry(ProgressEvent.EXECUTED_VQB, TipTopic.VQB_EXEC),

                    Map.entry(ProgressEvent.EXECUTED_FULL_PIPELINE_IN_AGGREGATION_SCREEN, TipTopic.AGG_EXEC),
                    Map.entry(ProgressEvent.EXECUTED_INPUT_TO_STAGE_IN_AGGREGATION_SCREEN, TipTopic.AGG_EXEC),
                    Map.entry(ProgressEvent.EXECUTED_OUTPUT_FROM_STAGE_IN_AGGREGATION_SCREEN, TipTopic.AGG_EXEC),

                    Map.entry(ProgressEvent.AI_HELPER_SETTINGS_OPEN, TipTopic.AI_HELPER),
                    Map.entry(ProgressEvent.AI_HELPER_ASK_QUESTION, TipTopic.AI_HELPER),
                    Map.entry(ProgressEvent.AI_HELPER_OPENED, TipTopic.AI_HELPER),

                    Map.entry(ProgressEvent.EXECUTED_QUERY_IN_SQL_TAB, TipTopic.SQL_EXEC),

                    Map.entry(ProgressMilestone.QUERY_CODE_GENERATED, TipTopic.QUERY_CODE_EXEC),

                    Map.entry(ProgressEvent.EXECUTED_EXPORT, TipTopic.EXPORT_DATA),

                    Map.entry(ProgressEvent.EXPLAIN_EXECUTED, TipTopic.QUERY_EXPLAIN),

                    Map.entry(ProgressMilestone.BULK_UPDATE, TipTopic.BULK_UPDATE),

                    Map.entry(ProgressMilestone.SEARCH_IN_EXECUTED, TipTopic.SEARCH_IN),

                    Map.entry(ProgressEvent.COPY_AND_PASTE_ITEM_BETWEEN_CONNECTIONS, TipTopic.COPY_ITEM),

                    Map.entry(ProgressEvent.BOOKMARK_ADDED, TipTopic.SAVE_QUERY),

                    Map.entry(ProgressEvent.INLINE_EDIT_STARTED, TipTopic.INLINE_DOC_EDIT),

                    Map.entry(ProgressEvent.COLOR_CODE_CONNECTION, TipTopic.COLOR_CONNECTION),

                    Map.entry(ProgressEvent.RAN_ANALYSIS_IN_SCHEMA_EXPLORER, TipTopic.SCHEMA_EXPLORER)
            );

    /*
        Tip topic sets, kept in display order. MULTI_CONNECTION is in none of them.
    */
    public static final Set basicTips =
            Stream.of(
                    TipTopic.MAKE_CONNECTION,
                    TipTopic.VQB_EXEC,
                    TipTopic.AGG_EXEC,
                    TipTopic.AI_HELPER,
                    TipTopic.SQL_EXEC,
                    TipTopic.QUERY_CODE_EXEC,
                    TipTopic.COPY_ITEM,
                    TipTopic.SEARCH_IN,
                    TipTopic.EXPORT_DATA
                    )
                    .collect(Collectors.toCollection(LinkedHashSet::new));

    /**
     * Starts with the nine basicTips topics in the same order and appends six more. Its fifteen
     * topics are exactly the distinct values of eventToTipMap, so every topic the lookup can
     * return appears here. Events for SAVE_QUERY, QUERY_EXPLAIN, BULK_UPDATE, INLINE_DOC_EDIT,
     * COLOR_CONNECTION and SCHEMA_EXPLORER lead to topics that basicTips does not hold.
     */
    public static final Set advancedTips =
            Stream.of(
                            TipTopic.MAKE_CONNECTION,
                            TipTopic.VQB_EXEC,
                            TipTopic.AGG_EXEC,
                            TipTopic.AI_HELPER,
                            TipTopic.SQL_EXEC,
                            TipTopic.QUERY_CODE_EXEC,
                            TipTopic.COPY_ITEM,
                            TipTopic.SEARCH_IN,
                            TipTopic.EXPORT_DATA,
                            TipTopic.SAVE_QUERY,
                            TipTopic.QUERY_EXPLAIN,
                            TipTopic.BULK_UPDATE,
                            TipTopic.INLINE_DOC_EDIT,
                            TipTopic.COLOR_CONNECTION,
                            TipTopic.SCHEMA_EXPLORER
                    )
                    .collect(Collectors.toCollection(LinkedHashSet::new));

    /**
     * Each set is a separate LinkedHashSet, so final only pins the reference. An add or remove on
     * one set changes what every reader of that set sees but leaves the other sets untouched.
     */
    public static final Set proTips =
            Stream.of(
                            TipTopic.MAKE_CONNECTION,
                            TipTopic.VQB_EXEC,
                            TipTopic.AGG_EXEC,
                            TipTopic.AI_HELPER,
                            TipTopic.SQL_EXEC,
                            TipTopic.QUERY_CODE_EXEC,
                            TipTopic.COPY_ITEM,
                            TipTopic.SEARCH_IN,
                            TipTopic.EXPORT_DATA,
                            TipTopic.SAVE_QUERY,
                            TipTopic.QUERY_EXPLAIN,
                            TipTopic.BULK_UPDATE,
                            TipTopic.INLINE_DOC_EDIT,
                            TipTopic.COLOR_CONNECTION,
                            TipTopic.SCHEMA_EXPLORER
                    )
                    .collect(Collectors.toCollection(LinkedHashSet::new));

    /**
     * Holds the same fifteen topics in the same order as advancedTips and proTips, built as its
     * own set. Moving a line here changes only this set's iteration order.
     */
    public static final Set enterpriseTips =
            Stream.of(
                            TipTopic.MAKE_CONNECTION,
                            TipTopic.VQB_EXEC,
                            TipTopic.AGG_EXEC,
                            TipTopic.AI_HELPER,
                            TipTopic.SQL_EXEC,
                            TipTopic.QUERY_CODE_EXEC,
                            TipTopic.COPY_ITEM,
                            TipTopic.SEARCH_IN,
                            TipTopic.EXPORT_DATA,
                            TipTopic.SAVE_QUERY,
                            TipTopic.QUERY_EXPLAIN,
                            TipTopic.BULK_UPDATE,
                            TipTopic.INLINE_DOC_EDIT,
                            TipTopic.COLOR_CONNECTION,
                            TipTopic.SCHEMA_EXPLORER
                    )
                    .collect(Collectors.toCollection(LinkedHashSet::new));

}
