/*
 * Describes one table column: a fixed name and SqlObject options that carry its SqlType, plus
 * mutable nullability, auto-increment and comment settings. The SqlType is always read through the
 * options, so the constructor requires it to be present.
 */
package veltavio.tosql;

import com.google.common.base.Preconditions;

public class ColumnDef implements Cloneable
{

    private final String name;

    private final SqlObject options;

    /**
     * Columns start nullable until setNullable(false) is called.
     */
    private boolean isNullable = true;

    private boolean isAutoIncrement;

    private String comment = "";
    
    public ColumnDef (
        String name,
        SqlObject info
    )
    {
        Preconditions.checkNotNull (name);
        Preconditions.checkNotNull (info);
        Preconditions.checkNotNull (info.getSqlType ());

        this.name = name;
        this.options = info;
    }

    /**
     * Copies the flags but shares the same options instance with the source rather than copying
     * it.
     */
    public ColumnDef (ColumnDef other)
    {
        name = other.name;
        options = other.options;
        isNullable = other.isNullable;
        isAutoIncrement = other.isAutoIncrement;
    }

    public String getName ()
    {
        return name;
    }

    public SqlType getSqlType ()
    {
        return options.getSqlType ();
    }

    public SqlObject getOptions ()
    {
        return options;
    }

    public boolean isNullable ()
    {
        return isNullable;
    }

    public ColumnDef setNullable (boolean isNullable)
    {
        this.isNullable = isNullable;
        return this;
    }

    /**
     * Turning auto-increment on is allowed only for INT32 and INT64 columns and throws
     * IllegalArgumentException otherwise. Turning it off is accepted for any type. Returns this
     * for chaining.
     */
    public ColumnDef setAutoIncrement (boolean autoIncrement)
    {
        switch (getSqlType ())
        {
            case INT32:
            case INT64:
                break;

            default:
                if (autoIncrement)
                    throw new IllegalArgumentException ("Only integer columns can be auto-incremented.");
        }

        isAutoIncrement = autoIncrement;
        return this;
    }

    public boolean isAutoIncrement ()
    {
        return isAutoIncrement;
    }

    @Override
    public String toString ()
    {
        // Gives the name and the type, e.g. "age INT32".
        return String.format ("%s %s", name, options.getSqlType ());
    }

    public String getComment ()
    {
        return comment;
    }

    public void setComment (String comment)
    {
        this.comment = comment;
    }
    
}
