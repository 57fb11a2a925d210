/*
 * Answers the export-name queries for the SQL import page from the owner's options and target
 * collection. The name getters, the read-only check and the validation first test that a
 * collection and both target database and collection names are set. If any is missing, those names
 * come back null, the target counts as not read-only, and validation asks the user to select a
 * target collection.
 */
package t3.utils.export.sqlimport;

import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.utils.export.ExportNameProvider;

/**
 * Provides the target names and validates the selected target.
 */
class ImportValidator implements ExportNameProvider {
  final SqlImportPage owner;

  ImportValidator(SqlImportPage owner) {
    this.owner = owner;
  }

  @Override
  public String getSourceName() {
    return owner.options.getSourceName();
  }

  @Override
  public String getTargetConnectionName() {
    if (isSourceMissing()) {
      return null;
    }
    return owner.collection.getConnection().getName();
  }

  @Override
  public String getTargetDatabaseName() {
    if (isSourceMissing()) {
      return null;
    }
    return owner.options.getTargetDatabaseName();
  }

  @Override
  public String getTargetCollectionName() {
    if (isSourceMissing()) {
      return null;
    }
    return owner.options.getTargetCollectionName();
  }

  @Override
  public String getTargetInfo() {
    return targetInfoOf(owner.collection);
  }

  @Override
  public String getTargetDetails() {
    return targetDetailsOf(owner.collection);
  }

  @Override
  public String getValidationError() {
    if (isSourceMissing()) {
      return "Select target collection";
    }
    return null;
  }

  @Override
  public boolean isTargetReadOnly() {
    if (isSourceMissing()) {
      return false;
    }
    // Read-only is reported only when the read-only lock feature is present and the target
    // connection itself is read-only.
    return AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK)
        && owner.collection.getConnection().isReadOnly();
  }

  private boolean isSourceMissing() {
    return owner.collection == null
        || owner.options.getTargetDatabaseName() == null
        || owner.options.getTargetCollectionName() == null;
  }
}
