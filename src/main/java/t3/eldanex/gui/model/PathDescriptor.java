/*
 * Builds a breadcrumb for an export source: source, then database, then collection, joined by " >
 * ". Every name is read from the wrapped node on each call, so the text follows later changes to
 * that node.
 */
package t3.eldanex.gui.model;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;

import app.utils.TextUtils;
import t3.utils.export.ExportNameProvider;
import t3.utils.export.node.ExportNode;

public class PathDescriptor implements ExportNameProvider {
	// Field name is looked up by name in ScriptJob.registerConverters
	private final ExportNode Xt;

	public PathDescriptor(ExportNode source) {
		this.Xt = source;
	}

	@Override
	public String describe() {
		StringBuilder sb = new StringBuilder(getSourceName());
		// The collection is added only under a non-blank database. For example, source S with
		// database db and a blank collection gives "S > db". A blank database hides the collection
		// as well.
		if (StringUtils.isNotBlank(getDatabaseName())) {
			sb.append(" > ").append(getDatabaseName());
			if (StringUtils.isNotBlank(getCollectionName()))
				sb.append(" > ").append(getCollectionName());
		}

		return sb.toString();
	}

	@Override
	public StyledString describeStyled() {
		final StyledString ss = new StyledString(getSourceName());
		if (StringUtils.isNotBlank(getDatabaseName())) {
			// Same layout as describe, but each database and collection name is decorated with its
			// detail text through TextUtils.
			ss.append(" > ").append(TextUtils.decorate(getDatabaseName(), getDatabaseDetail()));
			if (StringUtils.isNotBlank(getCollectionName()))
				ss.append(" > ").append(TextUtils.decorate(getCollectionName(), getCollectionDetail()));
		}

		return ss;
	}

	@Override
	public String getDatabaseName() {
		return Xt.getDatabaseName();
	}

	@Override
	public String getCollectionName() {
		return Xt.getCollectionName();
	}

	@Override
	public String getDatabaseDetail() {
		return Xt.getDatabaseDetail();
	}

	@Override
	public String getCollectionDetail() {
		return Xt.getCollectionDetail();
	}

	@Override
	public String getSourceName() {
		return Xt.getSourceName();
	}
}
