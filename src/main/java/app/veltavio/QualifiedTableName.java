/*
 * Holds a table's catalog, schema and name as an immutable, serializable value that can serve as a
 * map key. Only the name is required; catalog and schema may be null. normalized trims each part
 * and turns blank parts into null, and equality compares the three raw strings, so values that
 * differ only in whitespace are equal only after both have been normalized.
 */
package app.veltavio;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class QualifiedTableName implements Serializable {
    private final String catalog;
    private final String schema;
    private final String name;

    public QualifiedTableName(String catalog, String schema, String name) {
        // A null name fails here with NullPointerException; catalog and schema are stored as
        // given, including null.
        Preconditions.checkNotNull(name);
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
    }

    /**
     * A name made only of spaces trims to null and so fails the constructor's null check.
     */
    public QualifiedTableName normalized() {
        return new QualifiedTableName(
                StringUtils.trimToNull(catalog), StringUtils.trimToNull(schema), StringUtils.trimToNull(name));
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    /**
     * Catalog and schema are joined by TableMetadataUtils.joinPath, and the name is appended after a dot.
     */
    public String getQualifiedName() {
        // How null catalog or schema parts are joined is left to joinPath; the name is always
        // appended after a dot.
        return TableMetadataUtils.joinPath(getCatalog(), getSchema()) + "." + getName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Comparing exact classes means no other class's object is ever equal to this one.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        QualifiedTableName other = (QualifiedTableName) o;

        // Strings are compared exactly, so "orders" and " orders" differ unless both names were
        // normalized first.
        return new EqualsBuilder()
                .append(catalog, other.catalog)
                .append(schema, other.schema)
                .append(name, other.name)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal names always give equal hash codes.
        return new HashCodeBuilder(17, 37)
                .append(catalog)
                .append(schema)
                .append(name)
                .toHashCode();
    }
}
