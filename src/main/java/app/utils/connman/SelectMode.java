package app.utils.connman;

/** Open or select mode. */
enum SelectMode {
  /** open mode */
  OPEN,

  /** the select mode */
  SELECT;
}
