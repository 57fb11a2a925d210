package app.utils;

import org.apache.commons.lang3.StringUtils;

import app.tasks.QueryResult;

/**
 * Every default method here is a no-op when getResult() returns null, so implementors may return
 * null before a result exists.
 */
public interface ResultActions{
  
  QueryResult getResult();
  
  default void reload() {
    final QueryResult qr = getResult();
    if (qr == null) {
      return;
    }
    qr.load();
  }
  
  default void setActive() {
    final QueryResult qr = getResult();
    if (qr == null) {
      return;
    }
    qr.setEnabled(true);
  }
  
  default void applyFilter() {
    final QueryResult qr = getResult();
    if (qr == null) {
      return;
    }
    // The second argument is true only when the filter text is non-empty; null and "" both count
    // as empty.
    qr.runQuery(true, StringUtils.isNotEmpty(qr.getFilterText()), null);
  }
}
