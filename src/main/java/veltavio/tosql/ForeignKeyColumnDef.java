/*
 * Column definition that also records which table and column it references and the name of that
 * reference, on top of the base ColumnDef checks.
 */
package veltavio.tosql;

public class ForeignKeyColumnDef extends ColumnDef
{

    private String referencedTable;

    private String referencedColumn;

    private String referenceName;

    /**
     * Only the name and options are null-checked, by ColumnDef; the three reference strings are
     * stored as given.
     */
    ForeignKeyColumnDef (
        String name,
        SqlObject options,
        String referencedTable,
        String referencedColumn,
        String referenceName
    )
    {
        super (name, options);

        this.referencedTable = referencedTable;
        this.referencedColumn = referencedColumn;
        this.referenceName = referenceName;
    }

    public String getReferencedTable ()
    {
        return referencedTable;
    }

    public String getReferencedColumn ()
    {
        return referencedColumn;
    }

    public String getReferenceName ()
    {
        return referenceName;
    }

}
