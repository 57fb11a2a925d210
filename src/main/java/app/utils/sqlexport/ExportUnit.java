/*
 * Describes one export unit: a MongoDB source namespace, a SQL target and a schema mapping, plus
 * settings for incremental runs keyed on a chosen field. The parent MigrationToSqlJob decides
 * which connections apply and whether the target is a server database or a script file. Setters
 * raise property-change events, while a change of unit id is reported to the registered
 * ExportUnitListeners. createReader builds the find query for a run. The callback from
 * createCallback records, after each document, the last field value and the table row counts in
 * PyloRegistry under the unit id. toMap and fromMap convert the settings to and from a plain map,
 * and fromMap accepts only format version 1.
 */
package app.utils.sqlexport;

import com.google.common.base.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import t3.common.licensing.check.LicenseCheck;
import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.sqlmapping.ExportJob;
import app.veltavio.SqlFormat;
import app.utils.NamespaceValidator;
import t3.utils.codec.DocumentConverter;
import t3.utils.docexport.PathUtils;
import t3.utils.codec.docexport.collection.CallbackQueryResult;
import t3.utils.pylo.cache.PyloField;
import t3.utils.pylo.cache.ExportUnitListener;
import t3.utils.pylo.cache.ExportUnitObservable;
import t3.utils.pylo.cache.PyloRegistry;
import t3.utils.pylo.export.PageRequestExport;
import t3.utils.codec.json.reader.JsonReader;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionManager2;
import t3.utils.connman.provider.CachedConnectionProvider;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import t3.utils.mongoquery.FindQuery;
import t3.utils.sqlexport.model.SqlTable;
import t3.utils.sqlexport.model.TableStats;
import utils.sqlexport.mongomappings.DatabaseSchemaMapping;

public class ExportUnit extends ExportJob implements ExportUnitObservable {

	/**
	 * toMap writes this as "version". fromMap accepts only this value and throws
	 * UnsupportedOperationException for any other.
	 */
	private static final int VERSION = 1;

	/**
	 * Transient, so Java serialization skips it. fromMap receives the parent job as an argument
	 * instead.
	 */
	private final transient MigrationToSqlJob context;

	private boolean includedInJob;

	private String sourceDatabase;
	private String sourceCollection;

	private String targetDatabase;
	private String targetFilePath;

	private DatabaseSchemaMapping mongoSchemaMapping;

	private boolean incrementalEnabled;
	private String pyloField;

	/**
	 * These listeners hear only about unit-id changes. Property changes go through
	 * firePropertyChanged instead.
	 */
	private List<ExportUnitListener> listeners = new LinkedList<>();
	private UUID unitId;

	/**
	 * Both create and fromMap start here. A new unit is included in the job, has a fresh random id
	 * and uses "_id" as its PYLO field.
	 */
	public ExportUnit(MigrationToSqlJob context) {
		this.context = context;
		this.includedInJob = true;
		this.unitId = UUID.randomUUID();
		this.pyloField = "_id";
	}

	/**
	 * Each listener receives the old and the new id, in the order the listeners were added.
	 */
	public void regenerateUnitId() {
		UUID oldId = unitId;
		this.unitId = UUID.randomUUID();
		notifyUnitIdChanged(oldId, unitId);
	}

	public MigrationToSqlJob getContext() {
		return context;
	}

	/**
	 * The connection is looked up on every call from the job's current connection id, so the
	 * labels follow a change of connection in the job.
	 */
	private Connection3 sourceConnection() {
		return ConnectionManager2.getInstance().getConnection(context.getSourceConnectionId());
	}

	private Connection3 targetConnection() {
		return ConnectionManager2.getInstance().getConnection(context.getTargetConnectionId());
	}

	public String getSourceDatabase() {
		return sourceDatabase;
	}

	public StyledString getSourceDatabaseLabel() {
		return ConnectionConfig.databaseLabel(sourceConnection(), sourceDatabase);
	}

	public void setSourceDatabase(String sourceDatabase) {
		this.sourceDatabase = sourceDatabase;
		firePropertyChanged(ExportSetting.SourceDatabase);
	}

	public String getSourceCollection() {
		return sourceCollection;
	}

	public StyledString getSourceCollectionLabel() {
		return ConnectionConfig.collectionLabel(sourceConnection(), sourceDatabase, sourceCollection);
	}

	public void setSourceCollection(String sourceCollection) {
		this.sourceCollection = sourceCollection;
		firePropertyChanged(ExportSetting.SourceCollection);
	}

	public String getTargetDatabase() {
		return targetDatabase;
	}

	public StyledString getTargetDatabaseLabel() {
		return ConnectionConfig.databaseLabel(targetConnection(), targetDatabase);
	}

	public void setTargetDatabase(String targetDatabase) {
		this.targetDatabase = targetDatabase;
		firePropertyChanged(ExportSetting.TargetDatabase);
	}

	public String getTargetFilePath() {
		return targetFilePath;
	}

	/**
	 * Uses only the last path component of targetFilePath. new File(null) throws
	 * NullPointerException, so a target path must be set before this is called.
	 */
	public String getTargetFileName() {
		return MigrationToSqlJob.sanitizeFileName(new File(getTargetFilePath()).getName());
	}

	public void setTargetFilePath(String targetFileName) {
		this.targetFilePath = targetFileName;
		firePropertyChanged(ExportSetting.TargetFilePath);
	}

	public DatabaseSchemaMapping getMongoSchemaMapping() {
		return mongoSchemaMapping;
	}

	/**
	 * When a mapping is being replaced, the new one takes over the old one's SQL format and the
	 * job's type registries, and its listeners are notified. The very first mapping is stored
	 * unchanged.
	 */
	public void setMongoSchemaMapping(DatabaseSchemaMapping mongoSchemaMapping) {

		if (null != this.mongoSchemaMapping) {
			SqlFormat asset = this.mongoSchemaMapping.getTableMapping().getSchema().getNameGenerator().getFormat();
			mongoSchemaMapping.getTableMapping().getSchema().getNameGenerator().setFormat(asset);
			mongoSchemaMapping.notifyAllListeners();
			mongoSchemaMapping.setSqlFormatRegistries(getContext().getSqlTypeRegistries());
		}

		this.mongoSchemaMapping = mongoSchemaMapping;
		firePropertyChanged(ExportSetting.MongoSchemaMapping);
	}

	public boolean isIncludedInJob() {
		return includedInJob;
	}

	public void setIncludedInJob(boolean includedInJob) {
		this.includedInJob = includedInJob;
		firePropertyChanged(ExportSetting.IncludeInJob);
	}

	/**
	 * A unit with no mapping yet (as made by create) has nothing to apply to.
	 */
	public void applyMappingOptions(Map map) {

		if (mongoSchemaMapping != null) {
			mongoSchemaMapping.setSqlFormatRegistries(map);
		}
	}

	@Override
	public boolean isIncrementalExecutionEnabled() {
		return incrementalEnabled;
	}

	@Override
	public void setIncrementalExecutionEnabled(boolean state) {
		this.incrementalEnabled = state;
	}

	@Override
	public String getPyloField() {
		return pyloField;
	}

	/** The PYLO field a new unit starts with. */
	public String getDefaultPyloField() {
		return "_id";
	}

	@Override
	public void setPyloField(String tryLockOnField) {
		this.pyloField = tryLockOnField;
		firePropertyChanged(ExportSetting.PyloField);
	}

	@Override
	public void addListener(ExportUnitListener exportUnitListener) {
		listeners.add(exportUnitListener);
	}

	@Override
	public void removeListener(ExportUnitListener exportUnitListener) {
		listeners.remove(exportUnitListener);
	}

	private void notifyUnitIdChanged(UUID oldId, UUID newId) {
		listeners.forEach((listener) -> listener.handleUnitIdChanged(oldId, newId));
	}

	@Override
	public UUID getUnitId() {
		return unitId;
	}

	/**
	 * Joins the two names with a dot, for example "shop" and "orders" give "shop.orders". An unset
	 * name appears as "null".
	 */
	public String getSourceNamespace() {
		return sourceDatabase + "." + sourceCollection;
	}

	/**
	 * Collects every problem instead of stopping at the first one, and an empty list means none
	 * was found. For example, a file-target unit with no mapping and a blank path yields at least
	 * two messages, plus any from the name checks.
	 */
	final List validate(Connection2 sourceConn) {

		List list = new ArrayList<>();

		if (mongoSchemaMapping == null) {
			list.add(
					new ValidationMessage("No root mapping present",
							"No root mapping present. Every export unit must have a root mapping."));
		}

		for (String s : NamespaceValidator.validateDatabaseName(sourceDatabase)) {
			list.add(
					new ValidationMessage("Invalid MongoDB database name", s));
		}

		for (String s : NamespaceValidator.validateCollectionName(sourceCollection)) {
			list.add(
					new ValidationMessage("Invalid MongoDB collection name", s));
		}

		// Checks the collection against the live source connection and adds at most one message.
		NamespaceValidator.validateCollection(sourceConn, sourceDatabase, sourceCollection)
				.ifPresent(s -> list.add(new ValidationMessage("Invalid collection name", s)));

		// The parent job's export mode decides which target must be filled in. The other target is
		// not checked.
		if (context.isExportToServer()) {
			if (StringUtils.isBlank(targetDatabase)) {
				list.add(
						new ValidationMessage("No SQL target database name specified",
								"No SQL target database name has been specified for the export unit."));
			}
		} else {
			if (StringUtils.isBlank(targetFilePath)) {
				list.add(
						new ValidationMessage("No SQL target file path specified",
								"No SQL target file path has been specified for the export unit."));
			}
		}

		return list;
	}

	/**
	 * Reads the whole source namespace unless a matching saved PYLO value narrows the query.
	 */
	public PageRequestExport createReader(CachedConnectionProvider connProvider, PyloField filter)
			throws Exception {
		FindQuery query = FindQuery.create(null, sourceDatabase, sourceCollection);

		// If no PYLO field is set, no filter and no sort are applied, so the whole collection is
		// read in the server's default order.
		if (!Strings.isNullOrEmpty(pyloField)) {
			// The saved value is used only when it was stored for the current field name. For
			// example, field "_id" with saved value 42 produces the query { _id: { $gt :42 } },
			// which reads only the documents after the last one recorded.
			if (filter != null && pyloField.equals(filter.getFieldName()) && filter.getFieldValue() != null) {
				Document query_ = new Document();
				query_.append(pyloField, DocumentConverter.toDocument(new JsonReader().parse(
						"{ $gt :" + filter.getFieldValue() + " }", false)));
				query.setQuery(query_.toJson(), "");
				Logger.debug("PYLO query: " + query_.toJson());
			}

			// The ascending sort makes the value recorded for the last handled document the
			// highest one read so far, which is what the $gt filter resumes from.
			query.setSort(new Document(pyloField, 1));
		}

		// A restricted license reads at most 1000 documents.
		if (LicenseCheck.isRestricted()) {
			query.setLimit(1000);
		}

		return new PageRequestExport(connProvider, query, true, true);
	}

	/**
	 * Builds a result that, for each document written in exportRun, stores the progress needed for
	 * a later incremental run.
	 */
	public CallbackQueryResult createCallback(ExportRun exportRun) {
		return new CallbackQueryResult(exportRun,
				(Consumer<Document2>) document -> {
					DocumentField pyloFieldValue = document.getField(pyloField);

					// A document without the PYLO field records nothing, so the previously stored
					// value stays.
					if (pyloFieldValue == null) {
						return;
					}

					// Remember the last processed value together with the row count of each table
					Map typeCounters = exportRun.getRecordSession().getTableCounters();
					// Takes a new snapshot for each document, mapping each table name to its
					// current row count in the record session.
					Map isub = new HashMap<>();

					for (Map.Entry<SqlTable, TableStats> entry : ((Map<SqlTable, TableStats>) typeCounters).entrySet()) {
						isub.put(entry.getKey().getName(), (Integer) entry.getValue().getRowCount().getValue());
					}

					// The entry is stored under the current unitId, so it belongs to this unit's
					// id at the moment of the call.
					PyloRegistry.getInstance().putField(unitId, pyloField, pyloFieldValue,
							isub);
				});
	}

	/**
	 * Builds a plain map of the settings. The mapping and pyloFieldName are left out when they are
	 * null, so fromMap keeps its defaults for them.
	 */
	public Map toMap() {
		Map map = new HashMap<>();
		map.put("version", VERSION);

		map.put("includedInJob", Boolean.valueOf(includedInJob));
		map.put("sourceDatabase", sourceDatabase);
		map.put("sourceCollection", sourceCollection);
		map.put("targetDatabase", targetDatabase);
		map.put("targetFilePath", targetFilePath);
		map.put("id", unitId.toString());

		if (mongoSchemaMapping != null) {
			map.put("mongoSchemaMapping", mongoSchemaMapping.toMap());
		}

		map.put("isIncrementalExecutionEnabled", incrementalEnabled);

		if (pyloField != null) {
			map.put("pyloFieldName", pyloField);
		}

		return map;
	}

	/**
	 * A missing "version" key fails with NullPointerException when the null Integer is unboxed.
	 */
	public static ExportUnit fromMap(MigrationToSqlJob parentJob, Map map) {

		int version = ((Integer) map.get("version")).intValue();
		// Fields are assigned directly, not through the setters, so no property-change events fire
		// while the unit is loaded.
		ExportUnit unit = new ExportUnit(parentJob);

		switch (version) {
		case VERSION:
			// If the key is missing, the constructor default (included) stays.
			Boolean includedInJob = (Boolean) map.get("includedInJob");

			if (includedInJob != null) {
				unit.includedInJob = includedInJob.booleanValue();
			}

			unit.sourceDatabase = (String) map.get("sourceDatabase");
			unit.sourceCollection = (String) map.get("sourceCollection");
			unit.targetDatabase = (String) map.get("targetDatabase");
			unit.targetFilePath = (String) map.get("targetFilePath");

			Map mappingMap = (Map) map.get("mongoSchemaMapping");

			if (mappingMap != null) {
				unit.mongoSchemaMapping = DatabaseSchemaMapping.fromMap5(mappingMap);
			}

			// A loaded mapping gets the parent job's target SQL format and its listeners are
			// notified. Unlike setMongoSchemaMapping, this does not set the type registries.
			if (unit.mongoSchemaMapping != null) {
				SqlFormat sqlFormat = parentJob.getTargetSqlFormat();
				unit.mongoSchemaMapping.getTableMapping().getSchema().getNameGenerator().setFormat(sqlFormat);
				unit.mongoSchemaMapping.notifyAllListeners();
			}

			if (map.containsKey("isIncrementalExecutionEnabled")) {
				unit.incrementalEnabled = ((Boolean) map.get("isIncrementalExecutionEnabled")).booleanValue();
			}

			// If the name is absent, the constructor default "_id" stays.
			String pyloFieldName = (String) map.get("pyloFieldName");

			if (pyloFieldName != null) {
				unit.pyloField = pyloFieldName;
			}

			// If the id is absent, the random id from the constructor stays.
			String id = (String) map.get("id");
			if (id != null) {
				unit.unitId = UUID.fromString(id);
			}
			break;
		default:
			throw new UnsupportedOperationException();
		}

		return unit;
	}

	/**
	 * Goes through the setters, so events fire. The target path is derived from the namespace and
	 * no mapping is set, which validate reports.
	 */
	public static ExportUnit create(MigrationToSqlJob parentJob, String sourceDatabase, String sourceCollection) {

		ExportUnit result = new ExportUnit(parentJob);
		result.setSourceDatabase(sourceDatabase);
		result.setSourceCollection(sourceCollection);
		result.setTargetFilePath(MigrationToSqlJob.buildFileName(sourceDatabase, sourceCollection));
		return result;
	}

	/**
	 * Returns the target database for a server export, otherwise the file path.
	 */
	public String getEffectiveTarget() {
		if (getContext().isExportToServer()) {
			return getTargetDatabase();
		}
		return getTargetFilePath();

	}

	/**
	 * Quotes only the argument it is given, which shadows the field of the same name.
	 */
	public String quoteIdentifier(String targetFilePath) {
		return PathUtils.quote(targetFilePath);
	}
}
