package app.utils.docsview;

import t3.utils.views.TypedView;

/**
 * Typed view marker whose type string is fixed to "StaticArrayView".
 */
class StaticArrayViewType extends TypedView {

	final ArrayDocumentView view;
	
	StaticArrayViewType(ArrayDocumentView view) {
		this.view = view;
	}
	
	@Override
    public String getType() {
        return "StaticArrayView";
    }
	
}
