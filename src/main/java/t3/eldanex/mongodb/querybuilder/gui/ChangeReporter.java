package t3.eldanex.mongodb.querybuilder.gui;

/**
 * Told when an input of the query builder changes, so the query is built again.
 */
public interface ChangeReporter {

    void report();
}
