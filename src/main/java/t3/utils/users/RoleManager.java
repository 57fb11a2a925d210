/*
 * Manages MongoDB users and roles for a connection. Users and roles are read through the usersInfo
 * and rolesInfo commands into DbUser and PrivilegeEntry models. They are written back through the
 * createUser, updateUser, dropUser, createRole, updateRole and dropRole commands. Each write
 * command is first built as a Document2 tree, then either converted to a BSON Document and run
 * against the primary, or serialized to JSON inside "db.runCommand(...)" shell script text. A
 * static table, filled from a bundled CSV when the class loads, gives action descriptions and
 * version ranges, and each *Async method passes a freshly created list or one-element array to
 * both its TaskRunner task and its result handler.
 */
package t3.utils.users;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.mongodb.ReadPreference;
import com.mongodb.client.MongoDatabase;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.ValueTriple;
import t3.utils.codec.DocumentConverter;
import t3.utils.json.JsonCodec;
import t3.utils.codec.json.reader.JsonReader;
import t3.utils.mongo.tasks.TaskRunner;
import app.utils.connman.Connection2;
import t3.utils.connman.version.ServerVersion;
import app.utils.docsview.UiThreadExecutor;
import app.utils.document.ArrayField;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;
import t3.utils.jsoneditor.InvalidJsonException;
import t3.utils.export.DumpFormat;
import t3.utils.mongo.ResultChecker;
import t3.utils.users.model.ActionType;
import t3.utils.access.DbUser;
import t3.utils.access.Privilege;
import t3.utils.access.PrivilegeEntry;
import t3.utils.access.Resource;
import t3.utils.access.PrivilegeKind;
import app.utils.ResultCallback;

public class RoleManager {

	/**
	 * Key of the role array in a rolesInfo reply, as read by loadRoles.
	 */
	private static final String ROLES_FIELD = "roles";

	/**
	 * Maps an action name to a triple: first is its description, second the minimum server
	 * version, and third the maximum version, or null when there is no upper bound. It is filled
	 * by the static initializer, so it is populated before any method of the class runs.
	 */
	private static Map<String, ValueTriple<String, ServerVersion, ServerVersion>> privilegeActions;
	static {
		initialize();
	}

	private final JsonReader commandParser;

	/**
	 * Fills privilegeActions from the bundled CSV. If the resource is missing, only an error is
	 * logged and the map stays empty, so getActionDescription then returns "" and
	 * getBuiltinRoleDescriptions returns an empty list on every server. Because HashMap.put is
	 * used, a later line for the same action replaces an earlier one.
	 */
	private static void initialize() {
		privilegeActions = new HashMap<String, ValueTriple<String, ServerVersion, ServerVersion>>();

		final String PRIVILEGE_ACTION_PATH = "/t3/eldanex/mongodb/privilegeActionsMongoDB30.csv";

		InputStream is = RoleManager.class.getResourceAsStream(PRIVILEGE_ACTION_PATH);

		// getResourceAsStream returns null when the resource is not on the classpath.
		if (null == is) {
			Logger.error("Failed to access the list of available mongodb actions");
		}
		else {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

				// each line: action,minVersion[-maxVersion],description
				reader.lines().forEach(s -> {
					// The limit of 3 splits only on the first two commas, so a description may
					// itself contain commas. For example, "someAction,3.0-3.4,reads a, b" gives
					// the action, the version part "3.0-3.4" and the description "reads a, b".
					String[] fields = s.split(",", 3);
					if (fields.length != 3) {
						Logger.warn("Unexpected privilege line: " + s);
						return;
					}

					String action = fields[0];

					String verPart = fields[1];
					String mins, maxs = null;
					// A version part with a dash is a range: "3.0-3.4" gives a minimum of "3.0"
					// and a maximum of "3.4". Without a dash the whole part is the minimum and
					// there is no maximum.
					if (verPart.contains("-")) {
						int pos = verPart.indexOf("-");
						mins = verPart.substring(0, pos);
						maxs = verPart.substring(pos + 1);
						// A trailing dash, as in "3.0-", leaves nothing after it, which means an
						// open upper bound, stored as null.
						if (maxs.equals("")) {
							maxs = null;
						}
					}
					else {
						mins = verPart;
					}

					String description = fields[2];

					if (fields.length == 3) {
						ServerVersion.parse(mins, null);
						privilegeActions.put(action, new ValueTriple<>(description, ServerVersion.parse(mins, null), null == maxs ? null : ServerVersion.parse(maxs, null)));
					}
					else {
						Logger.warn("Unexpected privilege line: " + s);
					}
				});
			} catch (UnsupportedEncodingException e) {
				// just ignore
			}
		}
	}

	/**
	 * The parser is kept per instance and used only by parseCommand.
	 */
	public RoleManager() {
		this.commandParser = new JsonReader();
	}

	/**
	 * Turns a usersInfo reply into DbUser entries, each tagged with the queried database db. It
	 * returns without adding anything when the reply is null or has no "users" key. Each user's
	 * customData is converted to a Document2. Its directly assigned roles are set as its roles,
	 * and its inheritedRoles are added as grants.
	 */
	public static void loadUsers(Document response, String db, t3.utils.access.UserList resultList) {

		if (response == null)
			return;

		if (!response.containsKey("users"))
			return;

		List<Document> users = response.getList("users", Document.class);
		for (Document user : users) {
			String userName = user.getString("user");
			DbUser userEntry = new DbUser(userName, db);

			// parse custom data
			Document customDataDoc = user.get("customData", Document.class);
			Document2 customData = DocumentConverter.toStrictObject(customDataDoc);
			userEntry.setDocument(customData);

			// parse privileges and roles
			List<Privilege> privs = parsePrivileges(user.getList("inheritedPrivileges", Document.class));
			List<PrivilegeEntry> roles = parseRoleRefs(user.getList("roles", Document.class));

			// replace assigned privileges
			for (PrivilegeEntry pe : roles) {
				// The reply lists inheritedPrivileges per user, not per role, so every role entry
				// of this user is given the user's whole privilege list.
				pe.setGrants(privs);
			}

			userEntry.setRoles(roles);

			// Inherited roles are given the same privilege list, but they are attached through
			// addGrant instead of replacing the user's roles.
			List<PrivilegeEntry> inhRoles = parseRoleRefs(user.getList("inheritedRoles", Document.class));
			for (PrivilegeEntry pe : inhRoles) {
				pe.setGrants(privs);
			}
			inhRoles.forEach(userEntry::addGrant);

			resultList.add(userEntry);
		}
	}

	/**
	 * Reads the authInfo section of a reply. Only the first authenticated user is kept, and its
	 * roles come from authenticatedUserRoles. A null reply, a missing authInfo or an empty
	 * authenticatedUsers list adds nothing.
	 */
	public static void loadAuthInfo(Document response, t3.utils.access.UserList resultList) {
		if (response == null)
			return;

		if (!response.containsKey("authInfo"))
			return;

		DbUser userEntry = null;
		Document authInfo = response.get("authInfo", Document.class);
		if (authInfo.containsKey("authenticatedUsers")) {
			List<Document> authenticatedUsers = authInfo.getList("authenticatedUsers", Document.class);
			if (authenticatedUsers.isEmpty())
				return;

			Document authenticatedUser = authenticatedUsers.get(0);
			userEntry = new DbUser(authenticatedUser.getString("user"), authenticatedUser.getString("db"));
		}

		if (authInfo.containsKey("authenticatedUserRoles")) {
			userEntry.setRoles(parseRoleRefs(authInfo.getList("authenticatedUserRoles", Document.class)));
		}

		if (userEntry != null)
			resultList.add(userEntry);
	}

	/**
	 * Builds privileges from a list of privilege documents. Only db and collection are read from
	 * each resource, and the actions carry only their names, with no description. A null or empty
	 * input returns a new empty list, never null.
	 */
	public static List<Privilege> parsePrivileges(List<Document> privileges) {
		List<Privilege> result = new ArrayList<Privilege>();
		if ((privileges == null) || privileges.isEmpty())
			return result;

		for (Document privilegeEntry : privileges) {
			Document resource = privilegeEntry.get("resource", Document.class);
			String db = resource.getString("db");
			String collection = resource.getString("collection");
			List<String> actions = privilegeEntry.getList("actions", String.class);
			List<ActionType> ats = new ArrayList<ActionType>();
			for (String action : actions) {
				ats.add(new ActionType(action));
			}

			Resource res = Resource.ofNamespace(db, collection);
			Privilege priv = new Privilege(res);
			priv.setItems(ats);

			result.add(priv);
		}

		return result;
	}

	/**
	 * Reads role/db pairs into PrivilegeEntry objects. A null or empty input gives an empty list,
	 * so callers can loop over the result without a null check.
	 */
	private static List<PrivilegeEntry> parseRoleRefs(List<Document> rolEntries) {
		List<PrivilegeEntry> result = new ArrayList<PrivilegeEntry>();
		if ((rolEntries == null) || rolEntries.isEmpty())
			return result;

		for (Document rolDoc :rolEntries) {
			String role = rolDoc.getString("role");
			String db = rolDoc.getString("db");

			result.add(new PrivilegeEntry(role, db));
		}

		return result;
	}

	/**
	 * Loads roles in the background. The roles list is passed to both the LoadRolesTask and the
	 * RolesResultHandler. Unlike the other *Async methods, this one passes null as the executor.
	 */
	public void getRolesAsync(final Connection2 dc,
			final String db,
			final boolean showBuiltinRoles,
			final boolean showPrivileges,
			final Function<String, Object> checkProceed,
			final Consumer<Document2> onFinish) {
		final ArrayList<PrivilegeEntry> roles = new ArrayList<>();

		TaskRunner.run(new LoadRolesTask(this, dc, db, showBuiltinRoles, showPrivileges, roles), null,
				new RolesResultHandler(this, onFinish, checkProceed, roles));
	}

	/**
	 * Sets the kind only when the document has isBuiltin: BUILTIN for true and USER for false.
	 * Without that key, the kind stays at PrivilegeEntry's default.
	 */
	private PrivilegeEntry parseRole(Document roleDoc) {
		PrivilegeEntry privEntry = new PrivilegeEntry();
		privEntry.setName(roleDoc.getString("role"));
		privEntry.setDatabase(roleDoc.getString("db"));
		if (roleDoc.containsKey("isBuiltin")) {
			if (roleDoc.getBoolean("isBuiltin"))
				privEntry.setKind(PrivilegeKind.BUILTIN);
			else
				privEntry.setKind(PrivilegeKind.USER);
		}
		return privEntry;
	}

	/**
	 * Checks the cluster flag first, then anyResource, and otherwise builds a namespace. A missing
	 * db or collection becomes "" through nullToEmpty, so {db:"x"} yields a namespace of "x" and
	 * "". resourceDocument writes resources back in the same order.
	 */
	private Resource parseResource(Document resourceDoc) {
		Resource resource;
		if (resourceDoc.getBoolean("cluster", false))
			resource = Resource.ofCluster();
		else if (resourceDoc.getBoolean("anyResource", false))
			resource = Resource.ofAnyResource();
		else
			resource = Resource.ofNamespace(Strings.nullToEmpty(resourceDoc.getString("db")), Strings.nullToEmpty(resourceDoc.getString("collection")));
		return resource;
	}

	/**
	 * Unlike parsePrivileges, this method reads the cluster and anyResource flags through
	 * parseResource. It also attaches each action's description from privilegeActions, which is ""
	 * for an action the table lacks.
	 */
	private Privilege parsePrivilege(Document privDoc) {
		Privilege priv = new Privilege();
		Document resourceDoc = privDoc.get("resource", Document.class);
		priv.setSelector(parseResource(resourceDoc));
		List<String> actions = privDoc.getList("actions", String.class);
		for (String action : actions) {
			ActionType at = new ActionType(action);
			at.setDescription(getActionDescription(action));
			priv.getItems().add(at);
		}
		return priv;
	}

	/**
	 * An absent role or db becomes "", so later builders never receive null names.
	 */
	private PrivilegeEntry parseRoleRef(Document roleRefDoc) {
		PrivilegeEntry roleRef = new PrivilegeEntry();
		roleRef.setName(Strings.nullToEmpty(roleRefDoc.getString("role")));
		roleRef.setDatabase(Strings.nullToEmpty(roleRefDoc.getString("db")));
		return roleRef;
	}

	/**
	 * Runs rolesInfo on db and returns the parsed roles. Direct privileges become permissions and
	 * inheritedPrivileges become the grant list. Direct roles become children and inheritedRoles
	 * become parents. A database not in the connection's name list gives an empty list, and no
	 * command is sent.
	 */
	public ArrayList<PrivilegeEntry> getRoles(final Connection2 dc,
			final String db,
			final boolean showBuiltinRoles,
			final boolean showPrivileges) {

		// check, if db exists
		if (!dc.getDatabaseNames().contains(db))
			return new ArrayList<PrivilegeEntry>();

		Document cmd = new Document("rolesInfo", 1)
		.append("showBuiltinRoles", showBuiltinRoles).append("showPrivileges", showPrivileges);
		MongoDatabase database = dc.getDatabase(db);
		Document reply = database.runCommand(cmd, ReadPreference.primary());
		// The thrown message is the server reply as JSON, so the caller can show the server's
		// error text.
		if (!ResultChecker.isOk(reply))
			throw new IllegalArgumentException(reply.toJson());

		List<Document> roles = reply.getList("roles", Document.class);

		// A reply that passed isOk but has no roles array is treated as a failure here, whereas
		// loadRoles only logs that case.
		if (roles == null) {
			Logger.warn("Failed to retrieve role information.");
			throw new RuntimeException("Failed to retrieve role information.");
		}
		else {
			ArrayList<PrivilegeEntry> resultList = new ArrayList<PrivilegeEntry>();
			for (Document roleDoc : roles) {

				// parse role info
				PrivilegeEntry privEntry = parseRole(roleDoc);

				// parse privileges
				List<Document> privileges = roleDoc.getList("privileges", Document.class);
				if (privileges != null) {
					for (Document privDoc : privileges) {
						Privilege priv = parsePrivilege(privDoc);
						privEntry.getPermissions().add(priv);
					}
				}

				// parse inherited privileges
				List<Document> inhPrivs = roleDoc.getList("inheritedPrivileges", Document.class);
				if (inhPrivs != null) {
					for (Document privDoc : inhPrivs) {
						Privilege priv = parsePrivilege(privDoc);
						privEntry.getGrantList().add(priv);
					}
				}

				// parse role refs
				List<Document> roleRefs = roleDoc.getList("roles", Document.class);
				if (roleRefs != null) {
					for (Document roleRefDoc : roleRefs) {
						PrivilegeEntry roleRef = parseRoleRef(roleRefDoc);
						privEntry.getChildren().add(roleRef);
					}
				}

				// parse inherited role refs
				List<Document> inhRoleRefs = roleDoc.getList("inheritedRoles", Document.class);
				if (inhRoleRefs != null) {
					for (Document roleRefDoc : inhRoleRefs) {
						PrivilegeEntry roleRef = parseRoleRef(roleRefDoc);
						privEntry.getParents().add(roleRef);
					}
				}

				resultList.add(privEntry);
			}

			return resultList;
		}
	}

	/**
	 * Parses a rolesInfo reply in the same way as getRoles, but appends the roles to the caller's
	 * list. There is no database-existence check, and a missing roles array is only logged, which
	 * leaves resultList unchanged. A reply that is not ok still throws IllegalArgumentException.
	 */
	private void loadRoles(final Connection2 dc,
			final String db,
			final boolean showBuiltinRoles,
			final boolean showPrivileges,
			final ArrayList<PrivilegeEntry> resultList) {

		Document cmd = new Document("rolesInfo", 1)
		.append("showBuiltinRoles", showBuiltinRoles).append("showPrivileges", showPrivileges);
		MongoDatabase database = dc.getDatabase(db);
		Document reply = database.runCommand(cmd, ReadPreference.primary());
		if (!ResultChecker.isOk(reply))
			throw new IllegalArgumentException(reply.toJson());

		List<Document> roles = reply.getList(ROLES_FIELD, Document.class);

		if (roles == null) {
			Logger.warn("Failed to retrieve role information.");
		}
		else {
			for (Document roleDoc : roles) {

				// parse role info
				PrivilegeEntry privEntry = parseRole(roleDoc);

				// parse privileges
				List<Document> privileges = roleDoc.getList("privileges", Document.class);
				if (privileges != null) {
					for (Document privDoc : privileges) {
						Privilege priv = parsePrivilege(privDoc);
						privEntry.getPermissions().add(priv);
					}
				}

				// parse inherited privileges
				List<Document> inhPrivs = roleDoc.getList("inheritedPrivileges", Document.class);
				if (inhPrivs != null) {
					for (Document privDoc : inhPrivs) {
						Privilege priv = parsePrivilege(privDoc);
						privEntry.getGrantList().add(priv);
					}
				}

				// parse role refs
				List<Document> roleRefs = roleDoc.getList("roles", Document.class);
				if (roleRefs != null) {
					for (Document roleRefDoc : roleRefs) {
						PrivilegeEntry roleRef = parseRoleRef(roleRefDoc);
						privEntry.getChildren().add(roleRef);
					}
				}

				// parse inherited role refs
				List<Document> inhRoleRefs = roleDoc.getList("inheritedRoles", Document.class);
				if (inhRoleRefs != null) {
					for (Document roleRefDoc : inhRoleRefs) {
						PrivilegeEntry roleRef = parseRoleRef(roleRefDoc);
						privEntry.getParents().add(roleRef);
					}
				}

				resultList.add(privEntry);
			}
		}
	}


	/**
	 * Loads users and their role kinds in the background. The same UserList is passed to both the
	 * GetUsersTask and the GetUsersHandler.
	 */
	public void getUsersAsync(final Connection2 dcm,
			final String db,
			final Function<String, Object> checkProceed,
			final Consumer<Document2> onFinish,
			final UiThreadExecutor executor) {

		final t3.utils.access.UserList userList = new t3.utils.access.UserList();

		// runs the queries for users and roles in a background task
		TaskRunner.run(new GetUsersTask(this, dcm, db, userList), executor, new GetUsersHandler(this, onFinish, checkProceed, userList));
	}

	/**
	 * Runs loadUsersWithRoles on the common ForkJoin pool and blocks on join, so the caller waits
	 * for the result. A failure reaches the caller as a CompletionException that wraps the
	 * original exception.
	 */
	public List<DbUser> getUsers(Connection2 dcm, String db) {
		return CompletableFuture.supplyAsync(() -> {
			t3.utils.access.UserList ul = new t3.utils.access.UserList();
			loadUsersWithRoles(dcm, db, ul);
			return ul;
		}).join().getPrincipals();
	}

	/**
	 * Fills ul with the users of db, then sets each assigned role's kind from rolesInfo data of
	 * the role's own database. For example, a user holding one role in "app" and one in "admin"
	 * causes rolesInfo to run once for "app" and once for "admin".
	 */
	private void loadUsersWithRoles(Connection2 dcm, String db, t3.utils.access.UserList ul) {
		// load users in db
		loadUsersFromDb(dcm.getDatabase(db), ul);

		// distinct() makes each role database queried only once, however many users share it.
		List<String> inhDb = ul.getPrincipals().stream().flatMap(du -> du.getRoles().stream()).map(PrivilegeEntry::getDatabase).distinct()
							.collect(Collectors.toList());

		Map<Pair<String, String>, PrivilegeEntry> roleMap = new HashMap<>();
		for (String d : inhDb) {
			try {
				ArrayList<PrivilegeEntry> roleList = new ArrayList<>();
				// Built-in roles are requested so that roles such as read also land in roleMap and
				// receive the BUILTIN kind.
				loadRoles(dcm, d, true, false, roleList);
				for (PrivilegeEntry pe : roleList) {
					roleMap.put(new Pair<>(pe.getDatabase(), pe.getName()), pe);
				}
			}
			catch (Exception e) {
				// A database whose roles cannot be read is skipped. Its roles keep their previous
				// kind, and the other databases are still processed.
				Logger.debug(e);
			}
		}

		// take the origin of each assigned role from the role info of its database
		for (DbUser du : ul.getPrincipals()) {
			for (PrivilegeEntry pe : du.getRoles()) {
				// Roles are matched by the (database, name) pair, since the same role name can
				// exist in several databases.
				PrivilegeEntry ownPe = roleMap.get(new Pair<>(pe.getDatabase(), pe.getName()));
				if (ownPe != null)
					pe.setKind(ownPe.getKind());
			}
		}
	}

	/**
	 * The database name passed to loadUsers comes from the MongoDatabase itself, so each user is
	 * tagged with the database that was queried.
	 */
	private void loadUsersFromDb(MongoDatabase db, t3.utils.access.UserList resultList) {
		Document cmd = new Document("usersInfo", 1);
		Document reply = db.runCommand(cmd, ReadPreference.primary());

		if (!ResultChecker.isOk(reply))
			throw new IllegalArgumentException(reply.toJson());

		// parse response
		loadUsers(reply, db.getName(), resultList);
	}

	public String createUserScript(String db, DbUser user) {
		return userScript(db, user, true);
	}

	/**
	 * withUse adds a leading "use <db>" line. updateUserScript passes false because its script
	 * already begins with that line.
	 */
	private String userScript(String db, DbUser user, boolean withUse) {
		StringBuilder funcSource = new StringBuilder();
		if (withUse) {
			funcSource.append("use ").append(db).append('\n');
		}
		Document2 cmd = createUserCommand(user);
		funcSource.append(runCommandScript(cmd));

		return funcSource.toString();
	}

	/**
	 * Produces the text "db.runCommand(<json>);" with no trailing newline, so callers add any line
	 * breaks they need.
	 */
	private String runCommandScript(Document2 doc) {
		StringBuilder res = new StringBuilder();
		res.append("db.runCommand(");
		res.append(new JsonCodec().withDefaultFormat().write(doc).text);
		res.append(");");
		return res.toString();
	}

	/**
	 * When the name is unchanged, the script holds a single updateUser call. Otherwise it drops
	 * the old user and creates the user again. For example, changing "u1" to "u2" gives "use db",
	 * then the explanatory comments, then dropUser "u1", then createUser "u2". The order matters:
	 * the old name is dropped before the new user is added.
	 */
	public String updateUserScript(String db, DbUser updatedUser, String userName) {
		StringBuilder funcSource = new StringBuilder().append("use ").append(db).append('\n');

		// construct update function source
		if (updatedUser.getName().equals(userName)) {
			// simply update
			Document2 updateCmd = updateUserCommand(updatedUser);
			funcSource.append(runCommandScript(updateCmd));
		}
		else {
			// name change -> delete and add user
			funcSource.append('\n');
			funcSource.append("// MongoDB doesn't support changing a user's name.\n");
			funcSource.append("// We therefore need to first delete the old user\n");
			funcSource.append("// and then add the user again under the new name.\n");
			funcSource.append('\n');
			funcSource.append("// 1. Remove user with old name\n");
			funcSource.append(runCommandScript(dropUserCommand(userName)));
			funcSource.append("\n\n");
			funcSource.append("// 2. Now add the user again with the new name\n");
			funcSource.append(userScript(db, updatedUser, false));
		}

		return funcSource.toString();
	}

	/**
	 * The user is passed to both the CreateUserTask and the CreateUserHandler.
	 */
	public void createUserAsync(final Connection2 dcm,
			final String db,
			final DbUser user,
			final Function<String, Object> checkProceed,
			final Consumer<Document2> onFinish,
			UiThreadExecutor executor) {

		TaskRunner.run(new CreateUserTask(this, dcm, db, user), executor, new CreateUserHandler(this, onFinish, checkProceed, user));
	}

	/**
	 * Runs synchronously on the caller's thread. A failing reply throws IllegalArgumentException
	 * carrying the reply JSON.
	 */
	public void createUser(Connection2 dcm, String db, DbUser user) {
		createUserOnServer(dcm.getDatabase(db), user);
	}

	public void updateUser(Connection2 dcm, String db, DbUser user) {
		updateUserOnServer(dcm.getDatabase(db), user);
	}

	/**
	 * The createUser field is added before any other, because the server reads the first key of a
	 * command as the command name.
	 */
	private Document2 createUserCommand(DbUser user) {
		Document2 cmd = new Document2();
		cmd.addField(new DocumentField("createUser", FieldType.STRING, user.getName()));
		fillUserCommand(cmd, user);
		return cmd;
	}

	/**
	 * Copies only the top-level fields into a new ObjectField, which first takes the document's
	 * own name. fillUserCommand then renames it to customData.
	 */
	private ObjectField buildCustomData(Document2 doc) {
		final ObjectField customData = new ObjectField(doc.getName());
		for (DocumentField f : doc.getFields()) {
			customData.addField(f);
		}

		return customData;
	}

	private void createUserOnServer(MongoDatabase db, DbUser user) {
		Logger.debug("adding user " + user.getName());

		Document createUserCmd = DocumentConverter.toDocument(createUserCommand(user));

		Document reply = db.runCommand(createUserCmd, ReadPreference.primary());
		if (!ResultChecker.isOk(reply))
			throw new IllegalArgumentException(reply.toJson());
	}

	public void updateUserAsync(final Connection2 dcm,
			final String db,
			final DbUser updatedUser,
			final String userName,
			final Function<String, Object> checkProceed,
			final Consumer<Document2> onFinish,
			UiThreadExecutor executor) {

		TaskRunner.run(new UpdateUserTask(this, dcm, db, updatedUser, userName), executor, new UpdateUserHandler(this, onFinish, checkProceed, updatedUser));
	}

	/**
	 * updateUser is placed first as the command key, and fillUserCommand then adds the same fields
	 * that createUser uses.
	 */
	private Document2 updateUserCommand(DbUser user) {
		Document2 cmd = new Document2();
		cmd.addField(new DocumentField("updateUser", FieldType.STRING, user.getName()));
		fillUserCommand(cmd, user);
		return cmd;
	}

	/**
	 * pwd is added only when the password is non-empty, so an update with a blank password sends
	 * no pwd. customData is added only when the user has a document. The roles array is always
	 * sent, even when it is empty.
	 */
	private void fillUserCommand(Document2 cmd, DbUser user) {
		if (!Strings.isNullOrEmpty(user.getPassword()))
			cmd.addField(new DocumentField("pwd", FieldType.STRING, user.getPassword()));

		// A user listed without customData (the server leaves it out when there is none) has none to send.
		if (user.getDocument() != null) {
			ObjectField customData = buildCustomData(user.getDocument());
			customData.setName("customData");
			cmd.addField(customData);
		}

		cmd.addField(rolesArray(user.getRoles()));
	}

	private void updateUserOnServer(MongoDatabase db, DbUser updatedUser) {
		Logger.debug("Updating user " + updatedUser.getName());

		Document updateUserCmd = DocumentConverter.toDocument(updateUserCommand(updatedUser));
		Document reply = db.runCommand(updateUserCmd, ReadPreference.primary());
		if (!ResultChecker.isOk(reply))
			throw new IllegalArgumentException(reply.toJson());
	}

	/**
	 * userToDelete is a one-element slot and deleteLog a list, and both are passed to the
	 * DropUsersTask and the DropUsersHandler.
	 */
	public void dropUsersAsync(final Connection2 dcm,
			final String db,
			final List<DbUser> toDelete,
			final Consumer<Document2> onFinish,
			final ResultCallback callback,
			UiThreadExecutor executor) {

		final DbUser[] userToDelete = new DbUser[]{null};
		final ArrayList<String> deleteLog = new ArrayList<>();

		TaskRunner.run(new DropUsersTask(this, dcm, db, toDelete, userToDelete, deleteLog), executor,
				new DropUsersHandler(this, callback, deleteLog, userToDelete, onFinish));
	}

	private Document2 dropUserCommand(String userName) {
		Document2 cmd = new Document2();
		cmd.addField(new DocumentField("dropUser", FieldType.STRING, userName));
		return cmd;
	}

	/**
	 * Package-private and final, so code in this package can call it, and the method cannot be
	 * overridden.
	 */
	final void dropUserOnServer(MongoDatabase db, String userName) {
		Logger.debug("dropping user " + userName);

		Document dropUserCmd = DocumentConverter.toDocument(dropUserCommand(userName));
		Document reply = db.runCommand(dropUserCmd, ReadPreference.primary());
		if (!ResultChecker.isOk(reply))
			throw new IllegalArgumentException(reply.toJson());
	}

	/**
	 * modifiedUsers, a list of pairs, and the userToFix slot are passed to both the GrantRolesTask
	 * and the GrantRolesHandler.
	 */
	public void grantRolesAsync(final Connection2 dcm,
			final List<DbUser> userList,
			final List<PrivilegeEntry> roles,
			final Consumer<Document2> onFinish,
			final ResultCallback callback,
			final UiThreadExecutor executor) {


		final ArrayList<Pair<String, String>> modifiedUsers = new ArrayList<>();
		final DbUser[] userToFix = new DbUser[]{null};

		TaskRunner.run(new GrantRolesTask(this, userList, dcm, userToFix, roles, modifiedUsers), executor,
				new GrantRolesHandler(this, modifiedUsers, roles, callback, userToFix, onFinish));
	}

	/**
	 * Each map entry pairs a user with a role. The map, the modifiedUsers list and the userToFix
	 * slot go to both the RevokeRolesTask and the RevokeRolesHandler.
	 */
	public void updateUsersAsync(final Connection2 dcm,
			final Map<DbUser, PrivilegeEntry> unassignModifications,
			final Consumer<Document2> onFinish,
			final ResultCallback callback,
			final UiThreadExecutor executor) {

		final ArrayList<Pair<String, String>> modifiedUsers = new ArrayList<>();
		final DbUser[] userToFix = new DbUser[]{null};

		TaskRunner.run(new RevokeRolesTask(this, unassignModifications, dcm, userToFix, modifiedUsers), executor,
				new RevokeRolesHandler(this, modifiedUsers, unassignModifications, callback, userToFix, onFinish));
	}

	/**
	 * A user without custom data yields the text "{\n}", an empty JSON object. Otherwise the
	 * document is written as multi-line simple JSON.
	 */
	public String customDataJson(DbUser user) {
		if (user.getDocument() == null)
			return "{\n}";

		return new JsonCodec().withFormat(DumpFormat.JSON_SIMPLE_MULTILINE).write(user.getDocument()).text;
	}

	/**
	 * The roles list is passed to both the LoadRoleDetailsTask and the RoleInfoHandler, together
	 * with the role to look up.
	 */
	public void getRoleInfoAsync(final Connection2 dc,
			final PrivilegeEntry roleEntry,
			final boolean showPrivileges,
			final Consumer<Document2> onFinish,
			final BiConsumer<String, String> callback,
			final UiThreadExecutor executor) {

		final ArrayList<PrivilegeEntry> roles = new ArrayList<>();

		TaskRunner.run(new LoadRoleDetailsTask(this, showPrivileges, dc, roleEntry, roles), executor,
				new RoleInfoHandler(this, callback, roles, onFinish));
	}

	/**
	 * Lists the known actions allowed for the connected server. Servers older than 2.6 get an
	 * empty list. On newer servers an action is kept when the server is at least its minimum
	 * version, and either it has no maximum or maxSv.isAtMost(server version) is false. The order
	 * follows HashMap iteration and is not sorted.
	 */
	public List<ActionType> getBuiltinRoleDescriptions(Connection2 dc) {
		final List<ActionType> result;
		if (dc.isVersionAtLeast(ServerVersion.of(2, 6, 0))) {
			 result = new ArrayList<ActionType>(privilegeActions.size());
			 // only actions available on the connected server version
			 for (Map.Entry<String, ValueTriple<String, ServerVersion, ServerVersion>> entry : privilegeActions.entrySet()) {
				 ServerVersion minSv = entry.getValue().second;
				 ServerVersion maxSv = entry.getValue().third;
				 if (dc.isVersionAtLeast(minSv) && (maxSv == null || !maxSv.isAtMost(dc.getServerVersion())))
					 result.add(new ActionType(entry.getKey(), entry.getValue().first));
			 }
		}
		else
			result = new ArrayList<ActionType>();

		return result;
	}

	/**
	 * Never returns null. An action missing from the table, or one with a null description, gives
	 * "".
	 */
	private String getActionDescription(String actionStr) {
		String result = "";

		if (privilegeActions.get(actionStr) == null)
			return result;

		String description = privilegeActions.get(actionStr).first;
		if (description != null)
			result = description;

		return result;
	}

	/**
	 * createRole is added first as the command key, followed by the privileges and roles arrays.
	 */
	private Document2 createRoleCommand(PrivilegeEntry roleEntry) {
		Document2 cmd = new Document2();
		cmd.addField(new DocumentField("createRole", FieldType.STRING, roleEntry.getName()));
		fillRoleCommand(cmd, roleEntry);
		return cmd;
	}

	public void createRoleAsync(final Connection2 dcm,
			final PrivilegeEntry roleEntry,
			final Consumer<Document2> onFinish,
			final BiConsumer<String, String> callback,
			final UiThreadExecutor executor) {

		TaskRunner.run(new CreateRoleTask(this, dcm, roleEntry), executor, new CreateRoleHandler(this, callback, roleEntry, onFinish));
	}

	/**
	 * Creates the role in its own database, but only if that database is listed by the connection;
	 * otherwise a RuntimeException explains that the database is missing. A failing reply throws a
	 * checked Exception carrying the reply JSON. On success the same roleEntry object is returned.
	 */
	public PrivilegeEntry createRole(Connection2 dcm, PrivilegeEntry roleEntry) throws Exception {
		if (dcm.getDatabaseNames().contains(roleEntry.getDatabase())) {
			Document2 rolesInfoCmd = createRoleCommand(roleEntry);

			MongoDatabase db = dcm.getDatabase(roleEntry.getDatabase());
			Document reply = db.runCommand(DocumentConverter.toDocument(rolesInfoCmd), ReadPreference.primary());
			if (!ResultChecker.isOk(reply))
				throw new Exception(reply.toJson());
		}
		else {
			throw new RuntimeException("Role \"" + roleEntry.getName() + "\" cannot be assigned, since it belongs to the database \"" + roleEntry.getDatabase() + "\", which does not exist on the target server.");
		}
		return roleEntry;
	}

	/**
	 * Produces "use <db>" on its own line, followed by the createRole runCommand call.
	 */
	public String createRoleScript(String db, PrivilegeEntry role) {
		StringBuilder l_sb = new StringBuilder().append("use ").append(db).append('\n');
		Document2 cmd = createRoleCommand(role);
		l_sb.append(runCommandScript(cmd));

		return l_sb.toString();
	}

	/**
	 * Public, so callers can get the updateRole command as a Document2 without running it.
	 */
	public Document2 updateRoleCommand(PrivilegeEntry updatedRole) {
		Document2 cmd = new Document2();
		cmd.addField(new DocumentField("updateRole", FieldType.STRING, updatedRole.getName()));
		fillRoleCommand(cmd, updatedRole);
		return cmd;
	}

	/**
	 * The updatedRole is passed to both the UpdateRoleTask and the UpdateRoleHandler.
	 */
	public void updateRoleAsync(final Connection2 dcm,
			final PrivilegeEntry updatedRole,
			final Consumer<Document2> onFinish,
			final BiConsumer<String, String> callback,
			final UiThreadExecutor executor) {

		TaskRunner.run(new UpdateRoleTask(this, dcm, updatedRole), executor, new UpdateRoleHandler(this, callback, updatedRole, onFinish));
	}

	/**
	 * Produces "use <db>" on its own line, followed by the updateRole runCommand call.
	 */
	public String updateRoleScript(String db, PrivilegeEntry updatedRole) {
		StringBuilder funcSource = new StringBuilder().append("use ").append(db).append('\n');
		Document2 updateCmd = updateRoleCommand(updatedRole);
		funcSource.append(runCommandScript(updateCmd));

		return funcSource.toString();
	}

	/**
	 * Writes the reverse of parseResource, in the same order: the cluster flag, then the
	 * anyResource flag, and otherwise db and collection.
	 */
	private ObjectField resourceDocument(Resource res) {
		ObjectField resDoc = new ObjectField("resource");
		if (res.isCluster()) {
			resDoc.addField(new DocumentField("cluster", FieldType.BOOLEAN, true));
		}
		else if (res.isAnyResource()) {
			resDoc.addField(new DocumentField("anyResource", FieldType.BOOLEAN, true));
		}
		else {
			resDoc.addField(new DocumentField("db", FieldType.STRING, res.getDatabase()));
			resDoc.addField(new DocumentField("collection", FieldType.STRING, res.getCollection()));
		}

		return resDoc;
	}

	/**
	 * Array elements are named by their index. For example, two actions become the fields "0" and
	 * "1", each holding an action name.
	 */
	private ArrayField actionsArray(List<ActionType> actions) {
		ArrayField arrayBuilder = new ArrayField("actions");
		for (int actionItr = 0; actionItr < actions.size(); actionItr++) {
			ActionType at = actions.get(actionItr);
			arrayBuilder.addElement(new DocumentField(Integer.toString(actionItr), FieldType.STRING, at.getName()));
		}

		return arrayBuilder;
	}

	/**
	 * Only the directly held permissions and children are sent, as privileges and roles. The grant
	 * and parent lists that getRoles fills are left out.
	 */
	private void fillRoleCommand(Document2 cmd, PrivilegeEntry updatedRole) {
		cmd.addField(privilegesArray(updatedRole.getPermissions()));
		cmd.addField(rolesArray(updatedRole.getChildren()));
	}

	private ArrayField privilegesArray(List<Privilege> privileges) {
		ArrayField privBuilder = new ArrayField("privileges");

		privileges.forEach(privilege -> {
			privBuilder.addElement(privilegeDocument(privilege));
		});

		return privBuilder;
	}

	/**
	 * The field name is empty because the object is stored as an element of the privileges array
	 * and not under a key.
	 */
	private ObjectField privilegeDocument(Privilege p) {
		ObjectField priv = new ObjectField("");
		priv.addField(resourceDocument(p.getSelector()));
		priv.addField(actionsArray(p.getItems()));
		return priv;
	}

	/**
	 * Each role becomes an unnamed {role, db} object in the array. An empty input list still
	 * yields an empty roles array.
	 */
	private ArrayField rolesArray(List<PrivilegeEntry> roles) {
		ArrayField rolesBuilder = new ArrayField("roles");
		for (PrivilegeEntry role : roles) {
			ObjectField roleObj = new ObjectField("");
			roleObj.addField(new DocumentField("role", FieldType.STRING, role.getName()));
			roleObj.addField(new DocumentField("db", FieldType.STRING, role.getDatabase()));
			rolesBuilder.addElement(roleObj);
		}

		return rolesBuilder;
	}

	/**
	 * currentRole is a one-element slot and deleteLog a list, and both are passed to the
	 * DropRolesTask and the DropRolesHandler.
	 */
	public void dropRolesAsync(final Connection2 dcm,
			final List<PrivilegeEntry> list,
			final Consumer<Document2> onFinish,
			final ResultCallback callback,
			final UiThreadExecutor executor) {

		final ArrayList<String> deleteLog = new ArrayList<>();
		final PrivilegeEntry[] currentRole = new PrivilegeEntry[]{null};

		TaskRunner.run(new DropRolesTask(this, list, dcm, currentRole, deleteLog), executor,
				new DropRolesHandler(this, callback, deleteLog, currentRole, onFinish));
	}

	/**
	 * Builds the BSON command directly instead of going through a Document2. It runs in the role's
	 * own database and throws IllegalArgumentException carrying the reply JSON when the reply is
	 * not ok.
	 */
	public void dropRole(Connection2 dcm, PrivilegeEntry pe) {
		MongoDatabase db = dcm.getDatabase(pe.getDatabase());
		Document dropRoleCmd = new Document("dropRole", pe.getName());
		Document reply = db.runCommand(dropRoleCmd, ReadPreference.primary());
		if (!ResultChecker.isOk(reply))
			throw new IllegalArgumentException(reply.toJson());
	}

	/**
	 * Parses command text with this instance's JsonReader. Text the reader rejects throws
	 * InvalidJsonException.
	 */
	public Document2 parseCommand(String command) throws InvalidJsonException {
		return commandParser.read(command, true);
	}

}
