/*
 * Query-builder type named "WelcomeTabWeb", version 1. Its callback is a new WelcomeTab built from
 * this instance and the given context, and the map constructor passes stored state to the
 * superclass.
 */
package t3.eldanex.gui.tips;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

public class WelcomeTabWebType extends AbstractQueryBuilder {

	private static String typeName = "WelcomeTabWeb";
	
	public WelcomeTabWebType() {};
	
	public WelcomeTabWebType(Map<String, Object> object) {
		super(object);
	}
	
	public WelcomeTab createTab(TabContext context) {
		return new WelcomeTab(this, context);
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return typeName;
	}
	
	@Override
	public ActionCallback createCallback(TabContext context) {
		return createTab(context);
	}
}
