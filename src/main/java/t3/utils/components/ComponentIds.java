package t3.utils.components;

/**
 * Acts as a store of identifiers for application components, used when a name/description
 * doesn't make sense or is ambiguous.
 */
public final class ComponentIds {

  /**
   * The marker that precedes ID.
   */
  public static final String COMPONENT_ID_MARKER = "@@_3T_COMPONENT_ID_@@";

  /**
   * Opens the connections tree.
   */
  public static final String OPEN_CONNECTIONS_TREE = "OPEN_CONNECTIONS_TREE";

  /**
   * Button on the connection manager toolbar.
   */
  public static final String NEW_CONNECTION_BUTTON = "NEW_CONNECTION_BUTTON";

  /**
   * Button on the connection manager toolbar.
   */
  public static final String NEW_CONNECTION_GROUP_BUTTON = "NEW_CONNECTION_GROUP_BUTTON";

  /**
   * Opens the aggregation toolbar.
   */
  public static final String OPEN_AGGREGATION_TOOLBAR_BUTTON = "OPEN_AGGREGATION_TOOLBAR_BUTTON";

  /**
   * Hide the background operations panel.
   */
  public static final String BACKGROUND_OPERATIONS_HIDE_BUTTON = "BACKGROUND_OPERATIONS_HIDE_BUTTON";

  /**
   * Show the background operations panel.
   */
  public static final String BACKGROUND_OPERATIONS_SHOW_BUTTON = "BACKGROUND_OPERATIONS_SHOW_BUTTON";

  /**
   * Input box for search area.
   */
  public static final String COLLECTION_VIEW_QUERY_BOX = "COLLECTION_VIEW_QUERY_BOX";

  /**
   * Projections field of search area.
   */
  public static final String COLLECTION_VIEW_PROJECTION_BOX = "COLLECTION_VIEW_PROJECTION_BOX";

  /**
   * Sort field of search area.
   */
  public static final String COLLECTION_VIEW_SORT_BOX = "COLLECTION_VIEW_SORT_BOX";

  /**
   * Skip field of the search area.
   */
  public static final String COLLECTION_VIEW_SKIP_BOX = "COLLECTION_VIEW_SKIP_BOX";

  /**
   * Limit field of the search area.
   */
  public static final String COLLECTION_VIEW_LIMIT_BOX = "COLLECTION_VIEW_LIMIT_BOX";

  /**
   * Run button of the search area.
   */
  public static final String COLLECTION_VIEW_RUN_BUTTON = "COLLECTION_VIEW_RUN_BUTTON";

  /**
   * Results view toggle button on standard collection view.
   */
  public static final String COLLECTION_VIEW_RESULTS_VIEW_TYPE_BUTTON = "COLLECTION_VIEW_RESULTS_VIEW_TYPE_BUTTON";

  /**
   * Tree view in standard collection view.
   */
  public static final String COLLECTION_VIEW_RESULTS_TREE_VIEW_TREE = "COLLECTION_VIEW_RESULTS_TREE_VIEW_TREE";

  /**
   * Table view in standard collection view.
   */
  public static final String COLLECTION_VIEW_RESULTS_TABLE_VIEW_TABLE = "COLLECTION_VIEW_RESULTS_TABLE_VIEW_TABLE";

  /**
   * JSON view editor in standard collection view.
   */
  public static final String COLLECTION_VIEW_RESULTS_JSON_VIEW_EDITOR = "COLLECTION_VIEW_RESULTS_JSON_VIEW_EDITOR";

  /**
   * Opens the shell view.
   */
  public static final String INTELLISHELL_VIEW_OPEN_BUTTOIN = "INTELLISHELL_VIEW_OPEN_BUTTOIN";

  /**
   * Runs the MongoDB script currently in the intellishell.
   */
  public static final String RUN_INTELLISHELL_SCRIPT_BUTTON = "RUN_INTELLISHELL_SCRIPT_BUTTON";

  /**
   * The composite containing the IntelliShell.
   */
  public static final String INTELLISHELL_COMPOSITE = "INTELLISHELL_COMPOSITE";

  /**
   * The tab item containing the IntelliShell.
   */
  public static final String INTELLISHELL_COMPOSITE_TAB_ITEM = "INTELLISHELL_COMPOSITE_TAB_ITEM";

  /**
   * The entry area for code in the shell.
   */
  public static final String INTELLISHELL_INPUT_CANVAS = "INTELLISHELL_INPUT_CANVAS";

  /**
   * The output area for code in the shell after it has been run.
   */
  public static final String INTELLISHELL_OUTPUT_EDITOR = "INTELLISHELL_OUTPUT_EDITOR";

  /**
   * The raw output area for errors after it has been run.
   */
  public static final String INTELLISHELL_RAW_OUTPUT_TEXT = "INTELLISHELL_RAW_OUTPUT_TEXT";

  /**
   * Make new connection from uri button.
   */
  public static final String NEW_CONNECTION_FROM_URI_BUTTON = "NEW_CONNECTION_FROM_URI_BUTTON";

  /**
   * Copy connection to uri button.
   */
  public static final String NEW_CONNECTION_TO_URI_BUTTON = "NEW_CONNECTION_TO_URI_BUTTON";

  /**
   * Target text field on Import CSV wizard.
   */
  public static final String IMPORT_CSV_TARGET_DB_TEXT = "IMPORT_CSV_TARGET_DB_TEXT";

}
