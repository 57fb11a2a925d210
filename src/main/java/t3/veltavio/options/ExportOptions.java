package t3.veltavio.options;

import app.utils.document.ArrayStrategy;
import t3.utils.export.sql.BadFieldStrategy;
import t3.utils.export.sql.NullFieldStrategy;

/**
 * The options of an import from SQL that apply to all its tables: how SQL NULL values and values
 * that fail to convert are handled, how arrays are made, and whether dotted field names become
 * embedded documents.
 */
public class ExportOptions {

    /**
     * Defaults: WRITE_NULL, ABORT and EXACT, until a setter changes them. The setters accept any
     * value, null included.
     */
    private NullFieldStrategy nullFieldStrategy = NullFieldStrategy.WRITE_NULL;
    private BadFieldStrategy badFieldStrategy = BadFieldStrategy.ABORT;
    private ArrayStrategy arrayStrategy = ArrayStrategy.EXACT;
    /**
     * False unless set.
     */
    private boolean allowSubDocuments;

    public NullFieldStrategy getNullFieldStrategy() {
        return nullFieldStrategy;
    }

    public void setNullFieldStrategy(NullFieldStrategy nullFieldStrategy) {
        this.nullFieldStrategy = nullFieldStrategy;
    }

    public BadFieldStrategy getBadFieldStrategy() {
        return badFieldStrategy;
    }

    public void setBadFieldStrategy(BadFieldStrategy badFieldStrategy) {
        this.badFieldStrategy = badFieldStrategy;
    }

    public ArrayStrategy getArrayStrategy() {
        return arrayStrategy;
    }

    public void setArrayStrategy(ArrayStrategy arrayStrategy) {
        this.arrayStrategy = arrayStrategy;
    }

    /**
     * Whether fields named in dot notation (e.g. name.first) are merged into embedded documents.
     */
    public boolean isAllowSubDocuments() {
        return allowSubDocuments;
    }

    public void setAllowSubDocuments(boolean allowSubDocuments) {
        this.allowSubDocuments = allowSubDocuments;
    }
}
