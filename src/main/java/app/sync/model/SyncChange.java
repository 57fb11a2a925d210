/*
 * Common contract for a recorded change: its length, its kind and its bytes, plus UTF-8 helpers
 * and the SQL for the change table.
 */
package app.sync.model;

import java.nio.charset.StandardCharsets;

public interface SyncChange {
    /**
     * The columns follow UpdateColumn's names in the same order.
     */
    String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS $table_name (\n" +
            "action_id INTEGER,\n" +
            "document_id BLOB,\n" +
            "time TEXT,\n" +
            "data_type INTEGER,\n" +
            "data BLOB,\n" +
            "document_id_typed BLOB\n" +
            ")\n";

    long getDataLength();

    ChangeType getChangeType();

    byte[] getData();

    /**
     * Both helpers use UTF-8, so fromBytes(toBytes(s)) returns a string equal to s.
     */
    static byte[] toBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static String fromBytes(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }


}
