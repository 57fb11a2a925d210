package t3.utils.docexport.core.query.spec;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

import app.utils.document.Document2;
import t3.utils.export.formatoptions.SqlExportOptions;

/**
 * Writes documents as an SQL script of INSERT statements, one per document, with the document's
 * top-level fields as columns. The table is the options' table name or the source's collection; the
 * values are written as escaped SQL literals, since a script file cannot carry parameters.
 */
public class SqlQuerySpec extends QuerySpec {

    private final String sourceLabel;
    private final String collectionName;
    private final SqlExportOptions options;

    public SqlQuerySpec(String sourceLabel, String collectionName, SqlExportOptions options) {
        this.sourceLabel = sourceLabel;
        this.collectionName = collectionName;
        this.options = options;
    }

    @Override
    public void begin(Writer out) throws IOException {
        out.write("-- Exported from " + sourceLabel + "\n");
    }

    @Override
    public void write(Writer out, Document2 document, long index) throws IOException {
        Document bson = DocumentValues.toBson(document);
        List<String> columns = DocumentValues.fieldNames(bson);
        out.write("INSERT INTO " + tableName() + " (");
        out.write(columns.stream().map(SqlQuerySpec::identifier).collect(Collectors.joining(", ")));
        out.write(") VALUES (");
        out.write(columns.stream().map(c -> literal(bson.get(c))).collect(Collectors.joining(", ")));
        out.write(");\n");
    }

    private String tableName() {
        String table = StringUtils.isBlank(options.primaryValue) ? collectionName : options.primaryValue;
        String name = identifier(table.trim());
        return StringUtils.isBlank(options.secondaryValue) ? name : identifier(options.secondaryValue.trim()) + "." + name;
    }

    static String identifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    static String literal(Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "TRUE" : "FALSE";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        String text = value instanceof Date ? new java.sql.Timestamp(((Date) value).getTime()).toString()
                : DocumentValues.toText(value);
        return "'" + text.replace("'", "''") + "'";
    }
}
