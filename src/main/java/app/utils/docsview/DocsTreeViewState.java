/*
 * Holds a tree view's saved layout, a root column order and a map of expanded entries, and
 * converts it to and from XML through the shared XStream instance. fromXml never throws: any parse
 * or cast failure yields a fresh, empty state.
 */
package app.utils.docsview;

import com.thoughtworks.xstream.XStream;

import java.util.LinkedHashMap;

import app.utils.XStreamFactory;

public class DocsTreeViewState implements ViewState {
    ColumnOrder root;
    LinkedHashMap expanded = new LinkedHashMap();

    @Override
    public String toXml() {
        return XStreamFactory.getXStream().toXML(this);
    }

    @Override
    public boolean isEmpty() {
        return this.root == null && this.expanded.isEmpty();
    }

    public ColumnOrder getRoot() {
        return root;
    }

    public void setRoot(ColumnOrder value) {
        this.root = value;
    }

    public LinkedHashMap getExpanded() {
        return expanded;
    }

    public void setExpanded(LinkedHashMap value) {
        this.expanded = value;
    }

    /**
     * Registers the view converter and the short alias, so serialized XML names the class
     * DocsTreeViewState.
     */
    public static void registerConverters(XStream x) {
        x.registerConverter(new ViewFactoryRegistry());
        x.aliasType("DocsTreeViewState",DocsTreeViewState.class);
    }

    public static DocsTreeViewState fromXml(String xml) {
        try {
            return (DocsTreeViewState)XStreamFactory.getXStream().fromXML(xml);
        } catch (Exception e) {
            return new DocsTreeViewState();
        }
    }
}
