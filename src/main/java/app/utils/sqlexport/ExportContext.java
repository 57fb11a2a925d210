/*
 * Bundles a record session with three suppliers given at construction and hands each back
 * unchanged through a getter. None of the suppliers is invoked here, so whatever they yield is
 * produced only when a caller calls get().
 */
package app.utils.sqlexport;

import java.util.function.Supplier;

import utils.sqlexport.mongomappings.SqlRecordSession;

public class ExportContext {

  private final SqlRecordSession session;
  /**
   * Raw Supplier types, so callers must cast what get() returns.
   */
  private final Supplier dataSupplier;
  private final Supplier metaSupplier;
  private final Supplier revertStatements;

  public ExportContext(
      SqlRecordSession session, Supplier dataSupplier, Supplier metaSupplier, Supplier revertStatements) {
    this.session = session;
    this.dataSupplier = dataSupplier;
    this.metaSupplier = metaSupplier;
    this.revertStatements = revertStatements;
  }

  public SqlRecordSession getSession() {
    return session;
  }

  public Supplier getDataSupplier() {
    return dataSupplier;
  }

  public Supplier getMetaSupplier() {
    return metaSupplier;
  }

  /** The commands that undo the export: a DROP TABLE per table it creates. */
  public Supplier getRevertStatements() {
    return revertStatements;
  }
}
