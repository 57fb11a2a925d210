package t3.utils.sqlimport;

import java.util.UUID;

import app.utils.connman.SqlConnectionManager;
import t3.veltavio.connection.SqlConnection;

/**
 * A SQL to MongoDB migration job: its id, the saved SQL connection read from and the MongoDB
 * connection written to.
 */
public class SqlImportJob {

    private final UUID id;
    /**
     * Not final: the only id that can change after the job is made.
     */
    private UUID sqlConnectionId;
    private final UUID mongoConnectionId;

    public SqlImportJob(UUID id, UUID sqlConnectionId, UUID mongoConnectionId) {
        this.id = id;
        this.sqlConnectionId = sqlConnectionId;
        this.mongoConnectionId = mongoConnectionId;
    }

    public UUID getId() {
        return id;
    }

    public UUID getSqlConnectionId() {
        return sqlConnectionId;
    }

    /**
     * Chooses the saved SQL connection the job reads.
     */
    public void setSqlConnectionId(UUID sqlConnectionId) {
        this.sqlConnectionId = sqlConnectionId;
    }

    public UUID getMongoConnectionId() {
        return mongoConnectionId;
    }

    /**
     * @return The SQL database the job reads, as its saved SQL connection names it; {@code null}
     * when that connection is gone
     */
    public String getDatabaseName() {
        // Looked up on every call, so it follows changes to the saved connection; null when no
        // saved connection has this id.
        SqlConnection connection = SqlConnectionManager.getInstance().findById(sqlConnectionId);
        return connection == null ? null : connection.getDatabaseName();
    }
}
