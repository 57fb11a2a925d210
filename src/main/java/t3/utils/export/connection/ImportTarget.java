/*
 * Target record for one export source: it holds the database, collection, connection id and
 * insertion mode, plus a data-masking unit. The unit receives a DataMaskEvent with database,
 * collection and connection id at construction and whenever the database or collection changes.
 * toMap and fromMap convert the target to and from a plain map; fromMap fills defaults for missing
 * values and swaps in a restored masking unit when one can be rebuilt.
 */
package t3.utils.export.connection;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskEvent;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskUnit;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingJob;
import t3.utils.export.ExportContainer;
import t3.utils.export.InsertionMode;

/**
 * Defines target information of each source
 */
public class ImportTarget {

    private final ExportContainer source;
    private String database;
    private String collection;
    private UUID   connectionId;

    private InsertionMode insertionMode;
    private DataMaskUnit  dataMaskUnit;

    ImportTarget(
            ExportContainer source,
            String database,
            String collection,
            UUID connectionId,
            InsertionMode insertionMode) {
        this.source = source;
        this.database = database;
        this.collection = collection;
        this.insertionMode = insertionMode;

        this.connectionId = connectionId;

        // Each target gets its own new masking unit and tells it the initial location right away.
        this.dataMaskUnit = DataMaskUnit.create(new DataMaskingJob(), "", "");
        dataMaskUnit.post(new DataMaskEvent(database, collection, connectionId));
    }

    public ExportContainer getSource() {
        return source;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
        // The event is built with database first here, as in the constructor.
        dataMaskUnit.post(new DataMaskEvent(database, collection, connectionId));
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
        dataMaskUnit.post(new DataMaskEvent(database, collection, connectionId));
    }

    public DataMaskUnit getDataMaskUnit() {
        return dataMaskUnit;
    }

  /**
   * Replaces the unit without posting an event and returns this, so fromMap can apply it to the
   * new target.
   */
  public ImportTarget withDataMaskUnit(DataMaskUnit dataMaskUnit) {
    this.dataMaskUnit = dataMaskUnit;
    return this;
  }

  public InsertionMode getInsertionMode() {
    return insertionMode;
  }

  /**
   * Changing the insertion mode posts no event, unlike setDatabase and setCollection.
   */
  public void setInsertionMode(InsertionMode insertionMode) {
    this.insertionMode = insertionMode;
  }

  Map toMap() {

    Map ret = new HashMap<>();
    ret.put("source", source.toMap());
    ret.put("database", database);
    ret.put("collection", collection);
    // The connection id is stored as the UUID object itself, which fromMap casts back directly.
    ret.put("connectionId", this.connectionId);
    ret.put("insertionMode", insertionMode.name());
    ret.put("dmUnit", dataMaskUnit.toMap());

    return ret;
  }

  static ImportTarget fromMap(Map m) {

    ExportContainer source =
        ExportContainer.fromMap((Map) m.get("source"));

    // Missing names become empty strings through Guava's nullToEmpty, so a rebuilt target never
    // holds a null database or collection.
    String database = Strings.nullToEmpty((String) m.get("database"));
    String collection = Strings.nullToEmpty((String) m.get("collection"));
    UUID connId = (UUID) m.get("connectionId");
    InsertionMode mode = InsertionMode.OVERWRITE_EXISTING;

    DataMaskUnit unit;
    // If restoring throws, unit stays null and the fresh unit created by the constructor is kept.
    try {
      unit = DataMaskUnit.restore(new DataMaskingJob(), (Map) m.get("dmUnit"));
    } catch (Exception e) {

      unit = null;
    }

    // An absent insertion mode keeps OVERWRITE_EXISTING; a present one must match an enum constant
    // name, because valueOf throws otherwise.
    if (m.get("insertionMode") != null) {
      mode = InsertionMode.valueOf((String) m.get("insertionMode"));
    }

    // The constructor posts an event to its own new unit before any restored unit replaces it.
    ImportTarget ret = new ImportTarget(source, database, collection, connId, mode);

    // Sets the recovered unit
    if (unit != null) {
      ret.withDataMaskUnit(unit);
    }

    return ret;
  }
}
