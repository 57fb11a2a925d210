package app.utils.docsview;

import t3.utils.state.AbstractQueryBuilder;

/**
 * Typed view marker whose type string is fixed to "StaticArrayView".
 */
class StaticArrayViewType extends AbstractQueryBuilder {

	final ArrayDocumentView view;
	
	StaticArrayViewType(ArrayDocumentView view) {
		this.view = view;
	}
	
	@Override
    public String getType() {
        return "StaticArrayView";
    }
	
}
