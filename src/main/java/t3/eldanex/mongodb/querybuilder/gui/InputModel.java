package t3.eldanex.mongodb.querybuilder.gui;

/**
 * The model behind a query builder input; the listeners keep it without calling it.
 */
public interface InputModel {
}
