/*
 * Describes the SQL import tab type, with a fixed type string, version 1 and the SQL_IMPORT
 * feature. Both constructors defer to the base class, one of them passing a property map. Each
 * page request builds a new SqlImportPage for the given context.
 */
package t3.utils.export.sqlimport;

import java.util.Map;

import app.utils.AppFeature;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

/**
 * Tab for SQL import.
 */
public class SqlImportTab extends AbstractQueryBuilder {

  public SqlImportTab() {
  }

  public SqlImportTab(Map<String, Object> properties) {
    super(properties);
  }

  @Override
  public int getVersion() {
    return 1;
  }

  @Override
  public String getType() {
    return "SqlImportTab";
  }

  @Override
  public AppFeature getAppFeature() {
    return AppFeature.SQL_IMPORT;
  }

  public SqlImportPage createPage(TabContext context) {
    return new SqlImportPage(this, context);
  }

  @Override
  public ActionCallback createTabPage(TabContext context) {
    return createPage(context);
  }
}
