/*
 * Runs MongoDB's profile command to read or change a database's profiler level, mapping server
 * errors to ProfilerException messages, derives which profiler views a user's privileges allow,
 * and starts background page loads into a document viewer. Setting the status re-reads it with a
 * second profile command, so callers get the settings as the server reports them. Each page load
 * creates a fresh view state, submits a task to the shared executor, and registers and tracks it
 * against that state, with a ProfilingPageListener delivering the pages.
 */
package t3.eldanex.gui.profiler;

import com.mongodb.BasicDBObjectBuilder;
import com.mongodb.MongoCommandException;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.profiler3.QueryProfilerQueries;
import t3.eldanex.gui.profiler3.ViewFlags;
import t3.eldanex.gui.profiler2.ProfilerException;
import t3.eldanex.gui.profiler2.ProfilerFilterInspector;
import t3.eldanex.gui.profiler2.ProfilerMessage;
import t3.utils.users.model.ActionType;
import t3.utils.access.Privilege;
import t3.utils.access.PrivilegeEntry;
import app.utils.connman.Connection2;
import app.utils.docsview.DocumentViewer;
import app.utils.docsview.DocumentsViewTasks;
import app.utils.docsview.DocumentsViewState;
import t3.utils.mongo.paging.NextPageLoadTask;
import t3.utils.mongo.paging.PageListener;
import t3.utils.mongo.paging.PageLoadTask;
import t3.utils.mongoquery.PageRequest;
import t3.utils.executors.TaskExecutors;
import t3.utils.tasks.TaskRegistry;

public class ProfilingManager {

	public ProfilerFilterInspector getProfilingStatus(Connection2 conn, String dbName) {

		if (null == conn) {
			throw new IllegalArgumentException("Connection cannot be null or blank");
		}

		if (StringUtils.isBlank(dbName)) {
			throw new IllegalArgumentException("Database name cannot be null or blank");
		}

		MongoDatabase db = conn.getDatabase(dbName);
		try {

			BasicDBObjectBuilder builder = BasicDBObjectBuilder.start();
			// Level -1 asks the server for the current profiling settings without changing them.
			builder.add("profile", -1);
			Bson cmd = (Bson) builder.get();

			Document bson = null;
			bson = db.runCommand(cmd);
			if (null != bson) {
				return QueryProfilerQueries.parseProfilingStatus(bson);
			}

		} catch (MongoCommandException mce) {
			// Order matters: code 8000 carrying CMD_NOT_ALLOWED is reported as unsupported, and
			// only other 8000 errors reach the permission check below.
			if (mce.getErrorCode() == 8000 && (mce.getErrorMessage().contains("CMD_NOT_ALLOWED")
					|| mce.getErrorMessage().contains("CMD_NOT_ALLOWED: profile"))) {
				throw new ProfilerException(ProfilerMessage.UNSUPPORTED);
			}
			if (mce.getErrorCode() == 115 && mce.getErrorCodeName().contains("CommandNotSupported")) {
				throw new ProfilerException(ProfilerMessage.UNSUPPORTED);
			}
			if (mce.getErrorCode() == 303 && (mce.getMessage().contains("Profile") || mce.getMessage().contains("slow query logger"))) {
				throw new ProfilerException(ProfilerMessage.UNSUPPORTED);
			}
			if (mce.getErrorCode() == 13 || mce.getErrorCode() == 8000) {
				throw new ProfilerException(ProfilerMessage.NO_PERMISSION);
			}
		}

		// Reached when the command returns null or fails with a MongoCommandException matching
		// none of the codes above; other exception types propagate unchanged.
		throw new ProfilerException(ProfilerMessage.UNABLE_TO_GET_PROFILING_STATUS);
	}

	public ProfilerFilterInspector setProfilingStatus(Connection2 conn, String dbName, Document filter,
			boolean enabled) throws ProfilerException {

		if (null == conn) {
			throw new IllegalArgumentException("Connection cannot be null or blank");
		}

		if (StringUtils.isBlank(dbName)) {
			throw new IllegalArgumentException("Database name cannot be null or blank");
		}

		MongoDatabase db = conn.getDatabase(dbName);
		try {
			BasicDBObjectBuilder builder = BasicDBObjectBuilder.start();
			// Level 1 turns profiling on and 0 turns it off; the filter document is sent as given.
			builder.add("profile", enabled ? 1 : 0);
			builder.add("filter", filter);

			Bson cmd = (Bson) builder.get();
			Document bson = null;
			bson = db.runCommand(cmd);
			if (null != bson) {
				// The status is read back from the server rather than built from the arguments.
				return getProfilingStatus(conn, dbName);
			}
		} catch (MongoCommandException mce) {
			if (mce.getErrorCode() == 8000 && (mce.getErrorMessage().contains("CMD_NOT_ALLOWED")
					|| mce.getErrorMessage().contains("CMD_NOT_ALLOWED: profile"))) {
				throw new ProfilerException(ProfilerMessage.UNSUPPORTED);
			}
			if (mce.getErrorCode() == 115 && mce.getErrorCodeName().contains("CommandNotSupported")) {
				throw new ProfilerException(ProfilerMessage.UNSUPPORTED);
			}
			if (mce.getErrorCode() == 303 && (mce.getMessage().contains("Profile") || mce.getMessage().contains("slow query logger"))) {
				throw new ProfilerException(ProfilerMessage.UNSUPPORTED);
			}
			if (mce.getErrorCode() == 13 || mce.getErrorCode() == 8000) {
				throw new ProfilerException(ProfilerMessage.NO_PERMISSION);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}

		throw new ProfilerException(ProfilerMessage.UNABLE_TO_SET_PROFILING_STATUS);
	}

	/**
	 * Builds a bit set of ViewFlags from the connection's privileges for the given database, where
	 * a selector with an empty database name matches any database. find on system.profile adds
	 * MODE_B, enableProfiler on any collection adds MODE_C, and anyAction on system.profile or an
	 * empty collection adds MODE_D; without privilege information only MODE_D is set. MODE_A is
	 * set only when nothing else was. For example, find on shop.system.profile checked against
	 * database shop yields MODE_B.
	 */
	public byte computeRequiredPrivileges(Connection2 conn, String database) {

		byte res = 0;
		List<Privilege> pl = new ArrayList<>();

		// without privilege information everything is assumed to be allowed
		if (null != conn.getUserPrivileges()) {
			for (PrivilegeEntry pe : conn.getUserPrivileges().getEntries()) {
				pl.addAll(pe.getPermissions());
			}
		} else {
			res |= ViewFlags.MODE_D;
		}

		for (Privilege p : pl) {
			String dbn = p.getSelector().getDatabase();
			boolean system_profile_found = "system.profile".equals(p.getSelector().getCollection());
			boolean ok = database.equals(dbn) || "".equals(dbn);

			// Actions are matched with contains, so ActionType equality decides each match.
			if (p.getItems().contains(new ActionType("find")) && system_profile_found && ok) {
				res |= ViewFlags.MODE_B;
			}
			if (p.getItems().contains(new ActionType("enableProfiler")) && ok) {
				res |= ViewFlags.MODE_C;
			}

			if (ok && (system_profile_found || "".equals(p.getSelector().getCollection())) && (p.getItems().contains(new ActionType("anyAction")))) {
				res |= ViewFlags.MODE_D;
			}
		}

		if (res == 0) {
			res |= ViewFlags.MODE_A;
		}

		return res;
	}

	public StyledString getStatusMessage(ProfilerFilterInspector status) {
		// A null status is treated as disabled and yields the OFF message; an enabled status
		// yields no message.
		if (null != status && status.isEnabled()) {
			return null;
		}
		return ProfilerMessage.OFF.getStyledFullMessage();
	}

	public void loadPages(Connection2 conn, PageRequest pageRequest, int pageNumber, int pageSize,
			DocumentViewer docViewer) {

		// Page numbers below 1 are raised to 1, e.g. 0 or -3 becomes 1.
		pageNumber = Math.max(pageNumber, 1);
		DocumentsViewState dvs = new DocumentsViewState(pageRequest);
		PageListener listener = createPageListener(docViewer, dvs);

		PageLoadTask plt = new PageLoadTask(conn, pageRequest, 0, pageNumber, pageSize, listener);

		// The view state is installed on the viewer before the task is submitted, so it is in
		// place when the listener reports pages.
		docViewer.setViewState(dvs);

		Future f = TaskExecutors.EXECUTOR.submit(plt);
		// The future is registered with the view state and tracked with the viewer, alongside the
		// task.
		TaskRegistry.register(dvs, f, plt);
		DocumentsViewTasks.track(docViewer, plt, f, dvs);
	}

	public DocumentsViewState loadNextPage(Connection2 conn, PageRequest pr, int pnum, int pageSize, int epidx,
			DocumentViewer docViewer) {

		// A null request starts nothing and returns null.
		if (pr == null)
			return null;
		Logger.debug(String.format("retrieving next page (%d , %d)", pnum, epidx));

		// Unlike loadPages, this does not install the state on the viewer; it returns it to the
		// caller instead.
		DocumentsViewState dvs = new DocumentsViewState(pr);
		NextPageLoadTask npt = new NextPageLoadTask(conn, pr, pnum, pageSize, epidx, createPageListener(docViewer, dvs));

		Future f = TaskExecutors.EXECUTOR.submit(npt);
		TaskRegistry.register(dvs, f, npt);
		DocumentsViewTasks.track(docViewer, npt, f, dvs);
		return dvs;
	}

	private PageListener createPageListener(DocumentViewer docViewer, DocumentsViewState dvs) {
		return new ProfilingPageListener(this, docViewer, dvs);
	}
}
