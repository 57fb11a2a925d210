package t3.veltavio.connection;

import app.veltavio.SqlFormat;

/**
 * A SQL server that rows are read from, as the conversion of its values sees it: the dialect it
 * speaks.
 */
public interface DatabaseConnection {

    /**
     * A lambda can implement this, as MetadataSource.getDialect does.
     */
    SqlFormat getDialect();
}
