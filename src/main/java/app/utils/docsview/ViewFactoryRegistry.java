/*
 * Registry for DocsTreeViewState that binds the tree state converter's key to a supplier of new
 * TreeStateConverter instances.
 */
package app.utils.docsview;

import java.util.Map;
import java.util.function.Supplier;

import app.utils.BindingRegistry;
import app.utils.DocsStateConverter;

class ViewFactoryRegistry extends BindingRegistry {

	protected ViewFactoryRegistry() {
		super(DocsTreeViewState.class);
	}
	
	@Override
	protected void registerBindings(Map map) {
		map.put(TreeStateConverter.KEY, (Supplier<DocsStateConverter>)TreeStateConverter::new);
	}
	
}
