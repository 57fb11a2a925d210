package veltavio.tosql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import app.veltavio.SqlFormat;

/**
 * The migration to SQL turns document values into the values of their columns' SQL types, and
 * names each column type in the target server's dialect.
 */
class SqlValuesTest {

    @Test
    void documentValuesBecomeColumnValues() {
        ObjectId id = new ObjectId("5f1d7a2b9c3e4d5f6a7b8c9d");

        // A numeric string is parsed into the column's type: "42" becomes the Long 42.
        assertEquals(42L, SqlValues.toSqlValue(SqlType.INT64, "42").getValue());
        // An ObjectId goes into an OBJECTID column as its 12 raw bytes.
        assertArrayEquals(id.toByteArray(), (byte[]) SqlValues.toSqlValue(SqlType.OBJECTID, id).getValue());
        // As a timestamp, an ObjectId gives its creation time: seconds × 1000 gives the
        // milliseconds that Date takes.
        assertEquals(new Date(id.getTimestamp() * 1000L), SqlValues.toSqlValue(SqlType.TIMESTAMP, id).getValue());
        // JSON is written with ", " and ": " separators.
        assertEquals("{\"a\": 1, \"b\": [\"x\"]}",
            SqlValues.toSqlValue(SqlType.JSON, new Document("a", 1).append("b", java.util.List.of("x"))).getValue());
        // A value with no form in the column's type is stored as NULL.
        SqlValue bad = SqlValues.toSqlValue(SqlType.INT32, "not a number");
        assertEquals(SqlType.INT32, bad.getType());
        assertNull(bad.getValue());
    }

    @Test
    void columnTypesFollowTheDialect() {
        assertEquals("TEXT", SqlType.JSON.toNativeSqlType(SqlFormat.POSTGRE));
        // Plain POSTGRE gives TEXT for JSON; only POSTGRE_9_2 gets the native JSON type.
        assertEquals("JSON", SqlType.JSON.toNativeSqlType(SqlFormat.POSTGRE_9_2));
        // The display string adds the portable type name in parentheses.
        assertEquals("LONGTEXT (JSON)", SqlType.JSON.toNativeDisplayString(SqlFormat.MYSQL));
        assertEquals("NUMBER(19,0)", SqlType.INT64.toNativeSqlType(SqlFormat.ORACLE));
        assertEquals("BIT", SqlType.BOOL.toNativeSqlType(SqlFormat.SYBASE));
        // A custom native type replaces the dialect's own mapping.
        assertEquals("VARCHAR(24)", SqlType.OBJECTID.toNativeSqlType(SqlFormat.DB2, new SqlObject(SqlType.OBJECTID, "VARCHAR(24)")));
    }
}
