package veltavio.tosql;

/**
 * Pairs a SqlType with the column type one dialect uses for it, plus the text shown to the user.
 */
public class NativeTypeSpec
{

    private final String nativeSqlType;

    private final String displayString;

    final SqlType sqlType;
    
    /**
     * The display string is the native type itself.
     */
    NativeTypeSpec (
        SqlType sqlType,
        String nativeSqlType
    )
    {
        this (sqlType, nativeSqlType, nativeSqlType);
    }
    
    NativeTypeSpec (
        SqlType sqlType,
        String nativeSqlType,
        String displayString
    )
    {
        this.sqlType = sqlType;
        this.nativeSqlType = nativeSqlType;
        this.displayString = displayString;
    }

    public String getNativeSqlType ()
    {
        return nativeSqlType;
    }

    /*
     * The display string may differ from the native type where that type stands in for one the database
     * lacks (e.g. "TEXT (JSON)") and tells which type it represents.
     */
    public String getDisplayString ()
    {
        return displayString;
    }
    
}
