package app.compare;

import com.mongodb.MongoQueryException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.comparison.CollectionConfig;
import app.comparison.ComparisonConfig;
import app.comparison.ComparisonSettings;
import app.comparison.FieldFilter;
import app.comparison.FieldFilterList;
import app.comparison.FieldMatchSummary;
import app.comparison.FieldScope;
import app.comparison.OccurrenceMode;
import export.FieldNameCollector;
import app.utils.FieldLookup;
import t3.utils.codec.DocumentConverter;
import t3.utils.y.bson.DocumentComparer;
import t3.utils.codec.json.reader.JsonReader;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.jsoneditor.InvalidJsonException;

/**
 * Two-pass key matching between two MongoDB collections. Pass one reads the target and looks up
 * matching source documents in batches; pass two does the reverse and compares matched pairs.
 */
public class MongoComparisonEngine extends AbstractComparisonEngine {

    /**
     * Volatile so a cancel from another thread stops the scan loops at their next check.
     */
    private volatile boolean cancelled;
    private Shell shell;

    public MongoComparisonEngine(Shell shell) {
        this.shell = shell;
    }

    /**
     * Builds a projection document for a MongoDB query. For an inclusion projection the specified
     * fields are added, and `_id` is excluded unless it is one of them or `projectSingleDocKeys` is set.
     *
     * @return A `Document` representing the MongoDB projection query.
     */
    private Document buildProjection(FieldFilterList resultFields, Document projection,
                                     boolean projectSingleDocKeys) {
        boolean hasIdField = false;

        Document projectionResult = DocumentConverter.toDocument(DocumentConverter.toStrictObject(projection));
        // Match fields are added only for inclusion projections; mixing 1s into an exclusion
        // projection is an error in MongoDB.
        if (isInclusionProjection(projection)) {
            for (FieldFilter ff : resultFields) {
                // 1: add to result
                projectionResult.putIfAbsent(ff.fieldName, 1);// keep user specified
                if (ff.fieldName.equals("_id"))
                    hasIdField = true;
            }
        }

        if (!projectSingleDocKeys && !hasIdField)
            projectionResult.put("_id", 0);

        return projectionResult;
    }

    /**
     * Checks whether the provided projection document is an inclusion projection by
     * verifying that no fields are mapped to `0` except for the special `_id` field.
     *
     * @param projection The MongoDB projection document to evaluate.
     * @return `true` if the projection includes only inclusion fields; `false` if it contains excluded fields.
     */
    private boolean isInclusionProjection(Document projection) {
        // An empty projection returns every field, which counts as inclusion.
        if (projection.isEmpty())  // means include all.
            return true;
        /*
        The special case is the _id field: In a projection, the _id field is included by default.
        Thus, in an inclusion-only projection, you can explicitly exclude _id:
        */
        for (Map.Entry<String, Object> entry : projection.entrySet()) {
            String field = entry.getKey();
            double value = 0;
            try {
                // Only numeric values are checked; other values fail the cast and are skipped.
                value = ((Number) entry.getValue()).doubleValue();
            } catch (Exception e) {
                continue;
            }
            if (value == 0 && !field.equals("_id"))
                return false;
        }

        return true;
    }

    private MongoCollection getCollection2(MongoClient mongoClient, String dbName, String collName){
        return mongoClient.getDatabase(dbName).getCollection(collName);
    }
    /**
     * Compares two MongoDB collections and identifies documents that match a source collection,
     * target collection, or specific comparison fields based on the provided configuration.
     *
     * @return A 'ComparisonSettings' object containing the results of the comparison.
     */
    @Override
    public ComparisonSettings compare(ComparisonConfig config,
                                      MongoClient sourceClient, MongoClient targetClient) {

        this.cancelled = false;

        ComparisonSettings settings = new ComparisonSettings(config);


        // Getting the current timestamp
        settings.setStartTime(Instant.now());
        // The list of source only
        Set srcOnlyKeys = new HashSet<>();
        // Multiple matches, grouped by key values
        Map<Collection<Object>, FieldMatchSummary> dupSrcKeys = new LinkedHashMap<>();
        // The list of target only
        Set dupTrgKeys = new HashSet<>();
        List mismatches = new ArrayList<>();
        long missedSrc = 0;
        long missedTrg = 0;
        long source_total_processed = 0;
        long target_total_processed = 0;
        long match_total_processed = 0;
        FieldNameCollector fieldList = new FieldNameCollector();
        Set<String> difs = new LinkedHashSet<>();
        try {

            CollectionConfig srcCfg = config.getSourceConfig();
            CollectionConfig trgCfg = config.getTargetConfig();

            this.startProgressUpdater();
            long sourceCount;
            long targetCount;
            long current = 0;


            var sourceColl = this.getCollection2(sourceClient, srcCfg.getDatabaseName(), srcCfg.getCollectionName());
            final Document srcFilter = parseJsonOrEmpty(srcCfg.getFilterQuery(), "filter query");
            final Document srcProjection = parseJsonOrEmpty(srcCfg.getProjectionFields(), "projection");

            var targetColl = this.getCollection2(targetClient, trgCfg.getDatabaseName(), trgCfg.getCollectionName());
            final Document trgFilter = parseJsonOrEmpty(trgCfg.getFilterQuery(), "filter query");
            final Document trgProjection = parseJsonOrEmpty(trgCfg.getProjectionFields(), "projection");

            // Counts use only the filters, so documents with no key still add to the totals used
            // for progress.
            sourceCount = sourceColl.countDocuments(srcFilter);

            targetCount = targetColl.countDocuments(trgFilter);

            this.notifyProgress(sourceCount, targetCount);

            this.notifyStatus("(1/2) Scanning target collection for target-only documents and multiple matches");
            MongoCursor targetCursor;
            try {
                // Both projections use projectSingleDocKeys true, so _id is kept; later code reads
                // _id from each document.
                targetCursor = targetColl.find(trgFilter)
                    .projection(buildProjection(config.getEffectiveMatchFields(), trgProjection, true))
                    .noCursorTimeout(true)
                    .iterator();
                // noCursorTimeout is rejected by some servers; forcing the first fetch here raises
                // that error now, so the retry without it can take over.
                targetCursor.hasNext(); // runs the query, so a rejected option fails here
            } catch (MongoQueryException e) {
                Logger.info("'noCursorTimeout' has been automatically disabled for the following reason: %s", e.getMessage());

                targetCursor = targetColl.find(trgFilter)
                    .projection(buildProjection(config.getEffectiveMatchFields(), trgProjection, true))
                    .noCursorTimeout(false)
                    .iterator();
            }


            boolean hasTargetMore = true;
            targetScan:
            while (hasTargetMore) {
                List<Document> targetBatch = new ArrayList<Document>();
                int batchSize = 0;
                while (batchSize < config.getBatchSize()) {
                    // Cancel exits the whole pass, skipping targetCursor.close below.
                    if (cancelled) break targetScan;
                    if (targetCursor.hasNext()) {
                        final Document doc = (Document) targetCursor.next();

                        // Check if all key fields are missing
                        Collection<Object> values = extractKeyValues(doc, config.getEffectiveMatchFields(), config.isTreatNullAsMissing());
                        // An empty key list means at least one match field is missing; with no
                        // match fields at all, every document goes into the batch.
                        if (values.isEmpty() && !config.getEffectiveMatchFields().isEmpty()) {
                            missedTrg++;
                        } else {
                            targetBatch.add(doc);
                        }
                        target_total_processed++;
                        batchSize++;
                    } else {
                        hasTargetMore = false;
                        break;
                    }
                }

                // A batch of only keyless documents sends no query; the loop condition then ends
                // or continues the scan.
                if (targetBatch.isEmpty())
                    continue;

                // Run only source + key + selected fields
                Map<Collection<Object>, Collection<Object>> sourceMap = new HashMap<>();
                MongoCursor it = sourceColl
                    .find(buildFilter(targetBatch, srcFilter, config.getEffectiveMatchFields(), config.isTreatNullAsMissing()))// Generate an '$in' filter for the field key or '$or' filter for multiple field key.
                    .projection(buildProjection(config.getEffectiveMatchFields(), srcProjection, true))// result fields
                    .iterator();
                while (it.hasNext()) {
                    if (cancelled) break targetScan;
                    Document doc = (Document) it.next();

                    Collection<Object> values = extractKeyValues(doc, config.getEffectiveMatchFields(), config.isTreatNullAsMissing());
                    // Key lists come from HashMap.values, whose order depends on field-name
                    // hashing, so equal keys still line up because both sides iterate the same
                    // field set.
                    sourceMap.computeIfAbsent(values, s -> new ArrayList<Object>()).add(doc.get("_id"));
                }
                it.close();
                for (Document trgDoc : targetBatch) {
                    if (cancelled) break targetScan;

                    Collection<Object> key = extractKeyValues(trgDoc, config.getEffectiveMatchFields(), config.isTreatNullAsMissing());
                    Map<String, Object> keyMap = extractKeyMap(trgDoc, config.getEffectiveMatchFields(), config.isTreatNullAsMissing());
                    Collection<Object> srcDoc = sourceMap.get(key);
                    if (srcDoc == null) {
                        dupTrgKeys.add(trgDoc.get("_id"));
                        difs.addAll(fieldList.collectFieldNames(null, trgDoc));
                    } else {
                        // More than one source document for a key makes a duplicate group; a
                        // single source match is left for pass two to compare.
                        if (srcDoc.size() > 1) {
                            FieldMatchSummary summary = dupSrcKeys.get(key);
                            if (summary == null) {
                                summary = new FieldMatchSummary(keyMap);
                                dupSrcKeys.put(key, summary);
                            }
                            summary.getKeysB().add(trgDoc.get("_id"));
                            for (Object sId : srcDoc) {
                                // Source ids are kept unique in a group because several target
                                // documents with the same key add the same source ids.
                                if (!summary.getKeysA().contains(sId))
                                    summary.getKeysA().add(sId);
                            }
                        }
                    }
                }

                current = target_total_processed;
                // Total is source plus target count, so pass one ends near half; for 100 and 300
                // documents the progress ends at 300 of 400.
                updateProgress(current, sourceCount + targetCount);
            }
            targetCursor.close();

            this.notifyStatus("(2/2) Comparing source and target documents");
            // Whole documents are compared here; a projection that lists fields also gets the match fields.
            final Document srcCompareProjection = srcProjection.isEmpty() ? srcProjection
                    : buildProjection(config.getEffectiveMatchFields(), srcProjection, true);
            final Document trgCompareProjection = trgProjection.isEmpty() ? trgProjection
                    : buildProjection(config.getEffectiveMatchFields(), trgProjection, true);
            MongoCursor sourceCursor;
            try {
                sourceCursor = sourceColl.find(srcFilter)
                    .projection(srcCompareProjection)
                    .noCursorTimeout(true)
                    .iterator();
                sourceCursor.hasNext(); // runs the query, so a rejected option fails here
            } catch (MongoQueryException e) {
                Logger.info("'noCursorTimeout' has been automatically disabled for the following reason: %s", e.getMessage());
                sourceCursor = sourceColl.find(srcFilter)
                    .projection(srcCompareProjection)
                    .noCursorTimeout(false)
                    .iterator();
            }

            boolean hasSourceMore = true;
            sourceScan:
            while (hasSourceMore) {
                List<Document> sourceBatch = new ArrayList<Document>();
                int count = 0;
                while (count < config.getBatchSize()) {
                    if (cancelled) break sourceScan;
                    if (sourceCursor.hasNext()) {
                        final Document doc = (Document) sourceCursor.next();

                        // Check if all key fields are missing
                        Collection<Object> values = extractKeyValues(doc, config.getEffectiveMatchFields(), config.isTreatNullAsMissing());
                        if (values.isEmpty() && !config.getEffectiveMatchFields().isEmpty()) {
                            missedSrc++;
                        } else {
                            sourceBatch.add(doc);
                        }
                        source_total_processed++;
                        count++;
                    } else {
                        hasSourceMore = false;
                        break;
                    }
                }

                if (sourceBatch.isEmpty())
                    continue;

                // Run the target as filtered.
                Map<Collection<Object>, List<Document>> docsMap = new HashMap<>();
                MongoCursor it = targetColl
                    .find(buildFilter(sourceBatch, trgFilter, config.getEffectiveMatchFields(), config.isTreatNullAsMissing()))
                    .projection(trgCompareProjection)
                    .iterator();
                while (it.hasNext()) {
                    if (cancelled) break sourceScan;

                    final Document trgDoc = (Document) it.next();

                    Collection<Object> key = extractKeyValues(trgDoc, config.getEffectiveMatchFields(), config.isTreatNullAsMissing());
                    // create list, if key does not exist, and add the value.
                    docsMap.computeIfAbsent(key, s -> new ArrayList()).add(trgDoc);
                }
                it.close();
                for (Document srcDoc : sourceBatch) {
                    if (cancelled) break sourceScan;

                    Collection<Object> key = extractKeyValues(srcDoc, config.getEffectiveMatchFields(), config.isTreatNullAsMissing());
                    Map<String, Object> keyMap = extractKeyMap(srcDoc, config.getEffectiveMatchFields(), config.isTreatNullAsMissing());

                    List<Document> trgDoc = docsMap.get(key);

                    if (trgDoc == null || trgDoc.isEmpty()) {
                        srcOnlyKeys.add(srcDoc.get("_id"));
                        difs.addAll(fieldList.collectFieldNames(srcDoc, null));
                    } else if (trgDoc.size() > 1 || dupSrcKeys.containsKey(key)) {
                        FieldMatchSummary summary = dupSrcKeys.get(key);
                        if (summary == null) {
                            summary = new FieldMatchSummary(keyMap);
                            dupSrcKeys.put(key, summary);
                        }
                        if (!summary.getKeysA().contains(srcDoc.get("_id")))
                            summary.getKeysA().add(srcDoc.get("_id"));
                        for (Document sDoc : trgDoc) {
                            if (cancelled) break sourceScan;
                            Object tId = sDoc.get("_id");
                            boolean isIndex = summary.getKeysB().contains(tId);
                            if (!isIndex)
                                summary.getKeysB().add(tId);
                        }

                    } else {
                        // Compares only the listed comparison fields; other fields are ignored.
                        if (config.getCompareMode() == FieldScope.SPECIFIC_FIELDS) {

                            Document targetDoc = trgDoc.get(0);
                            boolean matches = fieldsMatch(srcDoc, targetDoc, config);
                            if (matches) {
                                match_total_processed++;
                            } else {
                                mismatches.add(new Pair(srcDoc.get("_id"), targetDoc.get("_id")));
                                difs.addAll(fieldList.collectFieldNames(srcDoc, targetDoc));
                            }

                        } else {
                            Document targetDoc = trgDoc.get(0);
                            Object tId = targetDoc.get("_id");
                            Object sourceId = srcDoc.get("_id");
                            // Ignored fields are removed in place from both fetched documents
                            // before the whole-document comparison.
                            if (config.getCompareMode() == FieldScope.IGNORE_FIELDS)
                                for (FieldFilter filter : config.getIgnoredFields()) {
                                    if (filter.ka == OccurrenceMode.ANY_OCCURRENCE) {
                                        FieldLookup.removeAll(srcDoc, filter.fieldName);
                                        FieldLookup.removeAll(targetDoc, filter.fieldName);
                                    } else {
                                        FieldLookup.remove(srcDoc, filter.fieldName);
                                        FieldLookup.remove(targetDoc, filter.fieldName);
                                    }
                                }
                            final boolean matches = DocumentComparer.matches(srcDoc,
                                targetDoc,
                                config);
                            if (matches)
                                match_total_processed++;
                            else {
                                mismatches.add(new Pair(sourceId, tId));
                                difs.addAll(fieldList.collectFieldNames(srcDoc, targetDoc));
                            }
                        }

                    }
                }

                // Adds the target count from pass one, so this pass moves on from where pass one
                // stopped.
                long currentSeen = current + source_total_processed;
                updateProgress(currentSeen, sourceCount + targetCount);
            }
            sourceCursor.close();

        } catch (Exception e) {
            // Errors are reported as an aborted run so listeners do not treat partial results as
            // complete.
            cancelled = true;
            Logger.error(e, "Comparison failed");

            // show error on the UI thread
            if (shell != null && !shell.isDisposed() && !shell.getDisplay().isDisposed()) {
                // Dialogs need the UI thread; the shell is checked again inside because it may
                // close before the task runs.
                shell.getDisplay().asyncExec(() -> {
                    if (shell.isDisposed()) return;
                    MessageDialogs.showError(shell, "Comparison", "Comparison failed", e);
                });
            }
        } finally {
            // finalize the results

            settings.setFieldList(mismatches);
            // UNIQUE items in the source collection = source_unique_count
            settings.setFieldSetA(srcOnlyKeys);
            // UNIQUE items in the target collection = target_unique_count
            settings.setFieldSetB(dupTrgKeys);

            // Multiple matches (same key appears >1 times) + for each key, the IDs on both sides
            settings.setCollection(dupSrcKeys.values());

            // Counts of source and target documents skipped for lacking a key.
            settings.setValueA(missedSrc);
            settings.setValueB(missedTrg);
            settings.setCountA(source_total_processed);
            settings.setCountB(target_total_processed);
            settings.setCountC(match_total_processed);
            // Changed field names in first-seen order, with duplicates removed.
            settings.setItems(new LinkedList<>(difs));

            settings.setEndTime(Instant.now());
            settings.setFlag(cancelled);

            // result and cancelled flag
            this.notifyFinished(settings, cancelled);
        }

        return settings;
    }

    /**
     * Compares the specified fields of a source document and a target document in the MongoDB collection
     * to determine if they match. If all the specified fields match, the method returns 'true'.
     *
     * @return 'true' if all specified fields in the source document and the target document match; 'false' otherwise.
     */
    private boolean fieldsMatch(Document sourceDoc,
                                Document targetDoc, ComparisonConfig cfg) {

        boolean treatNullAsMissing = cfg.isTreatNullAsMissing();
        for (FieldFilter cf : cfg.getComparisonFields()) {

            Optional<Object> sVal = FieldLookup.find(sourceDoc, cf.fieldName, treatNullAsMissing);
            Optional<Object> tVal = FieldLookup.find(targetDoc, cf.fieldName, treatNullAsMissing);
            if (sVal.isEmpty() && tVal.isEmpty())
                continue;
            else if (sVal.isEmpty() || tVal.isEmpty())
                return false;
            else if (!Objects.equals(sVal.get(), tVal.get()))
                return false;
        }
        return true;
    }

    /**
     * Builds a MongoDB filter document for querying a collection based on specified fields
     * that match values from a list of documents.
     *
     * @return A `Document` representing the MongoDB filter query.
     */
    public static Document buildFilter(
        Collection<Document> docs,
        Document staticFilter,
        FieldFilterList matchFields,
        boolean treatNullAsMissing) {

        Document filterDoc = new Document();
        if (matchFields.size() == 1) {

            String fieldName = matchFields.getFilter(0).fieldName;
            List values = new ArrayList<Object>();
            for (Document d : docs) {

                Optional<Object> v = FieldLookup.find(d, fieldName, treatNullAsMissing);
                // Documents without the key are left out; an empty list gives $in [], which
                // matches nothing.
                if (v.isEmpty()) continue;
                Object o = v.get();
                // The null marker from FieldLookup becomes a real null so MongoDB matches null
                // values.
                values.add(o.equals(FieldLookup.NULL_VALUE) ? null : o);  // Convert null token back to null
            }
            filterDoc.append(matchFields.getFilter(0).fieldName, new Document("$in", values));
        } else {
            List orList = new ArrayList();

            for (Document srcDoc : docs) {
                Document d = new Document();
                for (FieldFilter ff : matchFields) {
                    Optional<Object> v = FieldLookup.find(srcDoc, ff.fieldName, treatNullAsMissing);
                    // A missing field is left out of that document's sub-filter, so the sub-filter
                    // matches more documents.
                    if (v.isEmpty()) continue;
                    Object o = v.get();
                    d.put(ff.fieldName, (o.equals(FieldLookup.NULL_VALUE) ? null : o));
                }
                orList.add(d);
            }
            // Each entry matches the combination of key values of one document.
            filterDoc = new Document("$or", orList);
        }

        if (staticFilter.isEmpty())
            return filterDoc;
        else {
            List filters = new ArrayList<Document>();
            filters.add(staticFilter);
            filters.add(filterDoc);

            return new Document("$and", filters);
        }
    }

    /**
     * Parses a JSON string and converts it into a MongoDB Document. If the provided JSON string is blank or null,
     * an empty Document is returned.
     *
     * @return A 'Document' representing the parsed JSON content
     * @throws IllegalArgumentException if the input is not valid JSON
     */
    private Document parseJsonOrEmpty(String jsonInput, String message) {
        if (StringUtils.isBlank(jsonInput)) {
            Logger.warn("Unexpected blank or null json expression in '" + message + ": " + jsonInput + "'.");
            return new Document();
        }
        final Object json;
        try {
            final JsonReader reader = new JsonReader();
            json = reader.read(jsonInput, false);
        } catch (InvalidJsonException ex) {
            // Not an empty document: that would compare the whole collection; the run stops and
            // compare() shows the error.
            throw new IllegalArgumentException("Unable to parse json expression in '" + message + ": " + jsonInput + "'.", ex);
        }
        return DocumentConverter.toDocument(json);
    }

    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * Extracts the key-value pairs from a MongoDB document based on the provided list of fields by traversing nested fields.
     *
     * @return A `Map` containing the key-value pairs for the specified keys.
     */
    private static Map<String, Object> extractKeyMap(Document doc, FieldFilterList appliedFields, boolean treatNullAsMissing) {

        Map<String, Object> map = new HashMap<>();
        for (FieldFilter ff : appliedFields) {

            Optional<Object> o = FieldLookup.find(doc, ff.fieldName, treatNullAsMissing);
            if (o.isEmpty()) return new HashMap<>();
            map.put(ff.fieldName, o.get());
        }
        return map;
    }

    /**
     * Extracts the values from a MongoDB document for the specified fields by traversing nested fields.
     *
     * @return A `Collection` containing the values for the specified keys, or an empty `Collection` if no values are found.
     */
    private static Collection<Object> extractKeyValues(Document doc, FieldFilterList appliedFields, boolean treatNullAsMissing) {

        Map<String, Object> map = extractKeyMap(doc, appliedFields, treatNullAsMissing);
        if (map.isEmpty())
            return new ArrayList<>();
        else
            return new ArrayList<>(map.values());
    }

}
