/*
 * Lists the ways documents can be displayed, each with a display label.
 */
package app.utils.docsview;

public enum ViewMode {

    TREE( "Tree View" ), TABLE( "Table View" ), JSON( "JSON View" );

    private final String label;

    ViewMode( String label ) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
