/*
 * Holds one schema analysis: a tree of FieldNode results under root, metadata taken from its
 * AnalysisRequest, dates, free text and several flags. refreshNodeValues walks the tree to
 * recompute statistics. writeTo and fromProto copy all of this to and from a SessionSnapshot, and
 * save and load wrap that snapshot in a zip file, or read it as a bare file. mergeFrom copies node
 * names from another analysis onto nodes of this tree at matching positions, which lets comments
 * carry over to a new run.
 */
package app.scheme.analysis;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.selection.AnalysisRequest;
import app.selection.DocumentSelection;
import app.mongo.model.SessionSnapshot;
import app.utils.FieldLookup;
import t3.utils.codec.DocumentConverter;
import t3.utils.codec.json.reader.JsonReader;
import app.utils.connman.Connection2;
import t3.utils.jsoneditor.InvalidJsonException;

public class Analysis {

    /**
     * The constructor seeds this with an empty field named "[key.sourcePath]" and fromProto
     * replaces it. It is null after loading a snapshot that has no top-level document;
     * getNodeCount and writeTo both allow for that.
     */
    public FieldNode root;
    /**
     * The getters delegate to this request, and each Optional-valued request property comes back
     * as null when it is absent.
     */
    private AnalysisRequest source;
    private Date startDate;
    private Date endDate;
    private String description = "";
    private String note = "";
    private Document inputDocument = null;
    private Document outputDocument = null;
    private boolean saved = false;
    private DocumentSelection scope = DocumentSelection.ALL_DOCS;
    /**
     * -1 until setIndex or fromProto assigns it.
     */
    private int index = -1;
    private boolean hidden;
    private boolean pinned = false;
    private boolean locked = false;
    /**
     * Read and written only through getSizeBytes and setSizeBytes, and persisted as the snapshot's
     * totalDocs; it stays -1 until set or loaded.
     */
    private long durationMillis = -1;

    public Analysis(AnalysisRequest source) {
        this.source = source;
        this.root = new FieldNode(null, "[" + source.getKey() + "." + source.getSourcePath() + "]");
    }

    public String getSourceId() {
        return source.getClassName().orElse(null);
    }

    public String getFileName() {
        return source.getKey();
    }

    public String getSourcePath() {
        return source.getSourcePath();
    }

    public UUID getUuid() {
        return source.getSourceId().orElse(null);
    }

    public Connection2 getSourceInfo() {
        return source.getBound().orElse(null);
    }

    public String getSourceLabel() {
        return source.getSourceName().orElse(null);
    }

    public Object getInputDocument() {
        return inputDocument;
    }

    public void setInputDocument(Document inputDocument) {
        this.inputDocument = inputDocument;
    }

    public Object getOutputDocument() {
        return outputDocument;
    }

    public void setOutputDocument(Document outputDocument) {
        this.outputDocument = outputDocument;
    }

    /**
     * Recomputes statistics for the whole tree depth-first, using an explicit stack instead of
     * recursion. Each node runs collectValues and then updateStats before its children are pushed,
     * so a parent is always finished before any of its descendants. Children are pushed in order
     * and popped in reverse: array elements 0, 1, 2 come off as 2, 1, 0.
     */
    public void refreshNodeValues() {
        ArrayDeque<CommentedNode> queue = new ArrayDeque<>();
        // The root's probability, cumulative probability and ratio are fixed at 1 before the walk
        // starts.
        this.root.probability = 1;
        this.root.cumulativeProbability = 1;
        this.root.ratio = 1;
        // When getRootNode returns null the stack stays empty, and only the three fixed values
        // above change.
        if (this.root.getRootNode() != null) {
            queue.push(this.root.getRootNode());
        }

        while (!queue.isEmpty()) {
            CommentedNode commentedNode = queue.pop();
            commentedNode.collectValues();
            commentedNode.updateStats();

            if (commentedNode instanceof FieldNode) {
                FieldNode fieldNode = (FieldNode) commentedNode;
                for (ValueNode child : fieldNode.children.values()) {
                    queue.push(child);
                }
            }
            else if (commentedNode instanceof ObjectNode) {
                ObjectNode objectNode = (ObjectNode) commentedNode;
                for (FieldNode field : objectNode.getFields()) {
                    queue.push(field);
                }
            }
            else if (commentedNode instanceof ArrayNode) {
                ArrayNode arrayNode = (ArrayNode) commentedNode;
                // The element summary is pushed before the elements, so it is popped and handled
                // after all of their subtrees.
                queue.push(arrayNode.getSummary());
                for (FieldNode element : arrayNode.getElements()) {
                    queue.push(element);
                }
            }
        }
    }

    /**
     * Serializes into memory first, so a failing snapshot write throws before the output file is
     * opened. The zip holds a single entry named "3t.results", which is the name load looks up.
     * saved becomes true only if every step completes; any exception leaves it unchanged.
     */
    public void save(String fileName) throws Exception {
        try (ByteArrayOutputStream bOut = new ByteArrayOutputStream()) {
            SessionSnapshot session = new SessionSnapshot();
            this.writeTo(session);
            session.writeTo(bOut);

            try (ZipOutputStream zOut = new ZipOutputStream(new FileOutputStream(fileName))) {
                zOut.putNextEntry(new ZipEntry("3t.results"));
                IOUtils.write(bOut.toByteArray(), zOut);
                zOut.closeEntry();
                zOut.flush();
            }
        }

        this.saved = true;
    }

    /**
     * Reads a file written by save, or a bare snapshot that is not zipped. Every failure is
     * reported as IllegalArgumentException, with the cause's message appended.
     */
    public static Analysis load(String sourceFile) throws IllegalArgumentException {
        Analysis snapshot;

        File f = new File(sourceFile).getAbsoluteFile();
        try (ZipFile zipFile = new ZipFile(f);
             InputStream inputStream = zipFile.getInputStream(zipFile.getEntry("3t.results"))) {
            SessionSnapshot session = SessionSnapshot.readFrom(inputStream);
            snapshot = Analysis.fromProto(session);
        }
        catch (ZipException ex) {
            Logger.warn(ex, "Unable to unzip source file `" + new File(sourceFile).getAbsolutePath() + "`. Assuming that this is a RAW file and not a ZIP file...");

            try (InputStream inputStream = new FileInputStream(f)) {
                SessionSnapshot session = SessionSnapshot.readFrom(inputStream);
                snapshot = Analysis.fromProto(session);
            }
            catch (Exception ex2) {
                throw new IllegalArgumentException("Could not unpack source file `" + new File(sourceFile).getAbsolutePath() + "`.\n\n" + ex2.getMessage());
            }
        }
        catch (IOException ex) {
            Logger.error(ex, "Unable to read from source file `" + new File(sourceFile).getAbsolutePath() + "`.");
            throw new IllegalArgumentException("Could not read from result file:\n\n" + ex.getMessage());
        }
        catch (Exception ex) {
            Logger.error(ex, "Unable to read saved scheme analysis.");
            throw new IllegalArgumentException("An error occurred while reading from source file `" + new File(sourceFile).getAbsolutePath() + "`.\n\n" + ex.getMessage());
        }

        // A loaded analysis counts as saved, whatever isSaved value the snapshot stored.
        snapshot.saved = true;
        return snapshot;

    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * Formats with medium date and time styles in the default locale for formatting;
     * getEndDateText uses the same format.
     */
    public String getStartDateText() {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault(Locale.Category.FORMAT)).format(this.startDate);
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getEndDateText() {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault(Locale.Category.FORMAT)).format(this.endDate);
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Returns end minus start in milliseconds, for example 10:00:00.000 to 10:00:02.500 gives
     * 2500. A missing date is replaced by the current time and stored, so the first call fixes an
     * open end for later calls. The result is negative if the end is earlier than the start. The
     * durationMillis field is neither read nor changed here.
     */
    public long getDurationMillis() {
        Calendar start = Calendar.getInstance();
        if (this.startDate == null) {
            this.startDate = new Date();
        }
        start.setTime(this.startDate);

        Calendar finish = Calendar.getInstance();
        if (this.endDate == null) {
            this.endDate = new Date();
        }
        finish.setTime(this.endDate);

        return finish.getTimeInMillis() - start.getTimeInMillis();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isSaved() {
        return saved;
    }

    public DocumentSelection getScope() {
        return scope;
    }

    public void setScope(DocumentSelection scope) {
        this.scope = scope;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getIndex() {
        return index;
    }

    public void setSource(AnalysisRequest source) {
        this.source = source;
    }

    /** The user running the program, who made the analysis. */
    public String getUserName() {
        return System.getProperty("user.name");
    }

    /** What the summary row of a report is about: the analysed collection or view. */
    public String getSummaryField() {
        return source.getDatabaseName() + "." + source.getCollectionName();
    }

    /** The type of the summary row: the analysed documents. */
    public String getSummaryType() {
        return "Document";
    }

    /** The count of the summary row: the number of analysed documents. */
    public long getSummaryProbability() {
        return getNodeCount();
    }

    /**
     * Returns the root's totalCount, or 0 when there is no tree; getSummaryProbability reports the
     * same value.
     */
    public long getNodeCount() {
        return this.root == null ? 0 : this.root.getTotalCount();
    }

    public long getSizeBytes() {
        return durationMillis;
    }

    public void setSizeBytes(long sizeBytes) {
        this.durationMillis = sizeBytes;
    }

    /**
     * Copies every persisted property into the snapshot, one field at a time. fromProto reads the
     * same fields back, so the two methods must change together. The request's key is stored as
     * database and its source path as collection, and isView records which request factory
     * fromProto should use.
     */
    public void writeTo(SessionSnapshot session) {
        session.connectionInfoId = this.source.getSourceId().map(Object::toString).orElse(null);
        session.connectionInfo = this.source.getSourceName().orElse(null);
        session.userName = this.source.getClassName().orElse(null);
        session.collection = this.source.getSourcePath();
        session.isView = this.source.hasSecondaryLabel();
        session.database = this.source.getKey();
        session.startTimestamp = startDate;
        session.endTimestamp = endDate;
        session.path = description;
        session.file = note;
        // Both documents are stored as JSON text; a missing document is stored as null.
        session.queryBase = Optional.ofNullable(this.inputDocument).map(FieldLookup::toJson).orElse(null);
        session.sortBase = Optional.ofNullable(this.outputDocument).map(FieldLookup::toJson).orElse(null);
        session.isSaved = saved;
        // Stored as the selection's toString. fromProto converts it back with Enum.valueOf, so
        // toString must return the constant's name.
        session.limit = Optional.ofNullable(this.scope).map(Object::toString).orElse(null);
        session.docLimit = index;
        session.isOmitArrayElements = hidden;
        session.isAborted = pinned;
        session.isError = locked;
        session.totalDocs = durationMillis;
        // The tree is serialized recursively through toProto, and null is stored when there is no
        // root.
        session.topLevelDoc = Optional.ofNullable(this.root).map(node -> node.toProto()).orElse(null);
    }

    public static Analysis fromProto(SessionSnapshot session) {
        Analysis analysis;

        // isView picks ofSecondary over ofPrimary; both receive the stored database and collection
        // strings.
        if (session.isView) {
            analysis = new Analysis(AnalysisRequest.ofSecondary(session.database, session.collection));
        }
        else {
            analysis = new Analysis(AnalysisRequest.ofPrimary(session.database, session.collection));
        }

        // A stored id that is not a valid UUID string makes UUID.fromString throw, and load
        // reports that as IllegalArgumentException.
        analysis.source.setSourceInfo(Optional.ofNullable(session.connectionInfoId).map(UUID::fromString).orElse(null), session.connectionInfo, session.userName);
        // The stored query and sort JSON strings are also passed to the request as its tooltip and
        // caption.
        analysis.source.setTooltip(session.queryBase);
        analysis.source.setCaption(session.sortBase);

        analysis.startDate = session.startTimestamp;
        analysis.endDate = session.endTimestamp;
        analysis.description = session.path;
        analysis.note = session.file;

        // JSON that fails to parse gives an empty Document instead of failing the load.
        try {
            analysis.inputDocument = DocumentConverter.toDocument(new JsonReader().parse(session.queryBase, false));
        }
        catch (InvalidJsonException ex) {
            analysis.inputDocument = new Document();
        }

        try {
            analysis.outputDocument = DocumentConverter.toDocument(new JsonReader().parse(session.sortBase, false));
        }
        catch (InvalidJsonException ex) {
            analysis.outputDocument = new Document();
        }

        analysis.saved = session.isSaved;
        // An unknown name makes valueOf throw. A null stays null rather than falling back to the
        // ALL_DOCS default.
        analysis.scope = Optional.ofNullable(session.limit).map(s -> DocumentSelection.valueOf(DocumentSelection.class, s)).orElse(null);
        analysis.index = session.docLimit;
        analysis.hidden = session.isOmitArrayElements;
        analysis.pinned = session.isAborted;
        analysis.locked = session.isError;
        analysis.durationMillis = session.totalDocs;
        // createNode returns a FieldNode only for a DocumentNode, so the stored top-level node has
        // to be one for this cast to succeed.
        analysis.root = Optional.ofNullable(session.topLevelDoc).map(node -> (FieldNode) CommentedNode.createNode(null, node)).orElse(null);

        return analysis;
    }

    /**
     * Only this tree changes. Nodes that appear in just one of the two trees are skipped, and no
     * counts or structure are touched.
     */
    public void mergeFrom(Analysis input) {
        // copy the names of matching nodes from the other analysis
        mergeNodes(input.root, root);
    }

    /**
     * Walks both trees in parallel and recurses only into pairs that match. Fields match when
     * their source names are non-null and equal, field children when their keys match, object
     * fields and array elements when their source names match, and composite items by position.
     * For example, a source field "a" with child keys K1 and K2, against a target field "a" that
     * has only K1, merges "a" and then K1.
     */
    private void mergeNodes(CommentedNode source, CommentedNode target) {
        if (source instanceof FieldNode && target instanceof FieldNode) {
            FieldNode sourceField = (FieldNode) source;
            FieldNode targetField = (FieldNode) target;

            if (sourceField.getSourceName() == null || !sourceField.getSourceName().equals(targetField.getSourceName())) {
                return;
            }

            mergeFieldNodes(sourceField, targetField);

            // Collectors.toMap throws IllegalStateException if two target children share the same
            // key.
            Map<Object, ValueNode> targetChildren = targetField.getChildren()
                    .stream()
                    .collect(Collectors.toMap(child -> child.getKey(), child -> child));

            sourceField.getChildren().forEach(child -> {
                ValueNode match = targetChildren.get(child.getKey());
                if (match == null) {
                    return;
                }
                mergeNodes(child, match);
            });
        }

        if (source instanceof ValueNode && target instanceof ValueNode) {
            ValueNode sourceValue = (ValueNode) source;
            ValueNode targetValue = (ValueNode) target;

            // The keys are compared with !=, that is by reference, so two equal but distinct key
            // objects stop the walk at this point.
            if (sourceValue.getKey() != targetValue.getKey()) {
                return;
            }

            mergeValueNodes(sourceValue, targetValue);

            // ObjectNode fields are paired by source name; a duplicate name among the target
            // fields makes toMap throw.
            if (sourceValue instanceof ObjectNode && targetValue instanceof ObjectNode) {
                ObjectNode sourceObject = (ObjectNode) source;
                Map<String, FieldNode> targetFields = ((ObjectNode) target).getFields()
                        .stream()
                        .collect(Collectors.toMap(field -> field.getSourceName(), field -> field));

                sourceObject.getFields().forEach(field -> {
                    FieldNode match = targetFields.get(field.getSourceName());
                    if (match == null) {
                        return;
                    }
                    mergeNodes(field, match);
                });
            }

            // Composite items are paired by index only when both sides have the same number of
            // items; any difference in length skips them all.
            if (sourceValue instanceof CompositeValueNode && targetValue instanceof CompositeValueNode) {
                CompositeValueNode sourceComposite = (CompositeValueNode) source;
                CompositeValueNode targetComposite = (CompositeValueNode) target;
                int elementCount = targetComposite.getItems().length;
                if (elementCount == sourceComposite.getItems().length) {
                    for (int i = 0; i < elementCount; i++) {
                        mergeNodes(sourceComposite.getItems()[i], targetComposite.getItems()[i]);
                    }
                }
            }

            // Array elements are paired by their source names, which are the position strings "0",
            // "1", and so on.
            if (sourceValue instanceof ArrayNode && targetValue instanceof ArrayNode) {
                ArrayNode sourceArray = (ArrayNode) source;
                ArrayNode targetArray = (ArrayNode) target;
                Map<String, FieldNode> targetElements = targetArray.getElements()
                        .stream()
                        .collect(Collectors.toMap(element -> element.getSourceName(), element -> element));

                sourceArray.getElements().forEach(element -> {
                    FieldNode match = targetElements.get(element.getSourceName());
                    if (match == null) {
                        return;
                    }
                    mergeNodes(element, match);
                });
            }
        }
    }

    private void mergeValueNodes(ValueNode source, ValueNode target) {
        // The source name overwrites the target's even when it is empty, so an unnamed source node
        // clears a named target; mergeFieldNodes does the same.
        target.setName(source.getName());
    }

    private void mergeFieldNodes(FieldNode source, FieldNode target) {
        target.setName(source.getName());
    }

    public AnalysisRequest getSource() {
        return source;
    }

}
