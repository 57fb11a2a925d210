package standins;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;

/**
 * Stands in for a MongoDB server's user and role management (usersInfo, createUser, updateUser,
 * dropUser, grantRolesToUser, revokeRolesFromUser, rolesInfo, createRole, updateRole, dropRole and
 * the grant/revoke commands of roles): users and roles are kept per database in memory and returned
 * in the shape MongoDB gives them (inherited roles and privileges resolved). Part of
 * {@link CommandBackend}; no authentication is done.
 */
final class UserRoleCommands {

    private static final List<String> READ = List.of("changeStream", "collStats", "dbHash", "dbStats", "find",
            "killCursors", "listCollections", "listIndexes");
    private static final List<String> WRITE = List.of("convertToCapped", "createCollection", "createIndex",
            "dropCollection", "dropIndex", "insert", "remove", "renameCollectionSameDB", "update");
    private static final List<String> DB_ADMIN = List.of("bypassDocumentValidation", "collMod", "collStats",
            "compact", "convertToCapped", "createCollection", "createIndex", "dbStats", "dropCollection",
            "dropDatabase", "dropIndex", "enableProfiler", "listCollections", "listIndexes", "reIndex",
            "renameCollectionSameDB", "validate");
    private static final List<String> USER_ADMIN = List.of("changeCustomData", "changePassword", "createRole",
            "createUser", "dropRole", "dropUser", "grantRole", "revokeRole", "viewRole", "viewUser");
    private static final List<String> ADMIN_ONLY = List.of("readAnyDatabase", "readWriteAnyDatabase",
            "userAdminAnyDatabase", "dbAdminAnyDatabase", "clusterAdmin", "clusterManager", "clusterMonitor",
            "hostManager", "backup", "restore", "root");

    /** database -> user name -> user document. */
    private final Map<String, Map<String, Document>> users = new LinkedHashMap<>();
    /** database -> role name -> role document (user-defined roles only). */
    private final Map<String, Map<String, Document>> roles = new LinkedHashMap<>();

    /** The answer to a user or role command, or null when the command is none of these. */
    synchronized Document handle(String db, String command, Document query) {
        switch (command) {
            case "usersInfo":
                return usersInfo(db, query);
            case "createUser":
                return createUser(db, query);
            case "updateUser":
                return updateUser(db, query);
            case "dropUser":
                userOrThrow(db, (String) query.get(command));
                users.get(db).remove(query.get(command));
                return ok();
            case "dropAllUsersFromDatabase":
                Map<String, Document> dropped = users.remove(db);
                return ok().append("n", dropped == null ? 0 : dropped.size());
            case "grantRolesToUser":
            case "revokeRolesFromUser":
                return changeRoles(userOrThrow(db, (String) query.get(command)), db, query,
                        command.startsWith("grant"));
            case "rolesInfo":
                return rolesInfo(db, query);
            case "createRole":
                return createRole(db, query);
            case "updateRole":
                return updateRole(db, query);
            case "dropRole":
                return dropRole(db, (String) query.get(command));
            case "dropAllRolesFromDatabase":
                Map<String, Document> droppedRoles = roles.remove(db);
                return ok().append("n", droppedRoles == null ? 0 : droppedRoles.size());
            case "grantRolesToRole":
            case "revokeRolesFromRole":
                return changeRoles(customRoleOrThrow(db, (String) query.get(command)), db, query,
                        command.startsWith("grant"));
            case "grantPrivilegesToRole":
            case "revokePrivilegesFromRole":
                return changePrivileges(customRoleOrThrow(db, (String) query.get(command)), query,
                        command.startsWith("grant"));
            default:
                return null;
        }
    }

    private static Document ok() {
        return new Document("ok", 1.0);
    }

    // ---- users

    private Document createUser(String db, Document query) {
        String name = (String) query.get("createUser");
        if (users.computeIfAbsent(db, d -> new LinkedHashMap<>()).containsKey(name)) {
            throw new MongoServerError(51003, "Location51003", "User \"" + name + "@" + db + "\" already exists");
        }
        Document user = new Document("_id", db + "." + name)
                .append("user", name).append("db", db);
        user.put("roles", roleRefs(db, query.get("roles")));
        if (query.get("customData") instanceof Document) {
            user.put("customData", query.get("customData"));
        }
        // The pwd field is ignored and this list is fixed, unlike MongoDB, which stores SCRAM
        // credentials from pwd and honours a mechanisms field in the command.
        user.put("mechanisms", List.of("SCRAM-SHA-1", "SCRAM-SHA-256"));
        users.get(db).put(name, user);
        return ok();
    }

    private Document updateUser(String db, Document query) {
        Document user = userOrThrow(db, (String) query.get("updateUser"));
        // A pwd in updateUser is ignored as well, while MongoDB replaces the stored credentials.
        if (query.containsKey("roles")) {
            user.put("roles", roleRefs(db, query.get("roles")));
        }
        if (query.get("customData") instanceof Document) {
            user.put("customData", query.get("customData"));
        }
        return ok();
    }

    private Document userOrThrow(String db, String name) {
        Document user = users.getOrDefault(db, Map.of()).get(name);
        if (user == null) {
            throw new MongoServerError(11, "UserNotFound", "Could not find user \"" + name + "\" for db \"" + db + "\"");
        }
        return user;
    }

    private Document usersInfo(String db, Document query) {
        Object spec = query.get("usersInfo");
        List<Document> found = new ArrayList<>();
        if (spec instanceof Document && Boolean.TRUE.equals(((Document) spec).get("forAllDBs"))) {
            users.values().forEach(m -> found.addAll(m.values()));
        } else if (spec instanceof Number) {
            found.addAll(users.getOrDefault(db, Map.of()).values());
        } else {
            for (Object one : spec instanceof List ? (List<?>) spec : List.of(spec)) {
                String[] ref = ref(db, one, "user");
                Document user = users.getOrDefault(ref[1], Map.of()).get(ref[0]);
                if (user != null) {
                    found.add(user);
                }
            }
        }
        boolean showPrivileges = Boolean.TRUE.equals(query.get("showPrivileges"));
        List<Document> result = new ArrayList<>();
        for (Document user : found) {
            Document out = user.clone();
            if (showPrivileges) {
                Set<Document> inherited = inheritedRoles(refList(user.get("roles")));
                out.put("inheritedRoles", new ArrayList<>(inherited));
                out.put("inheritedPrivileges", privilegesOf(inherited));
            }
            result.add(out);
        }
        return ok().append("users", result);
    }

    // ---- roles

    private Document createRole(String db, Document query) {
        String name = (String) query.get("createRole");
        if (roles.computeIfAbsent(db, d -> new LinkedHashMap<>()).containsKey(name) || builtin(db, name) != null) {
            throw new MongoServerError(51002, "Location51002", "Role \"" + name + "@" + db + "\" already exists");
        }
        Document role = new Document("_id", db + "." + name).append("role", name).append("db", db);
        role.put("privileges", query.get("privileges") instanceof List ? query.get("privileges") : new ArrayList<>());
        role.put("roles", roleRefs(db, query.get("roles")));
        roles.get(db).put(name, role);
        return ok();
    }

    private Document updateRole(String db, Document query) {
        Document role = customRoleOrThrow(db, (String) query.get("updateRole"));
        if (query.get("privileges") instanceof List) {
            role.put("privileges", query.get("privileges"));
        }
        if (query.containsKey("roles")) {
            role.put("roles", roleRefs(db, query.get("roles")));
        }
        return ok();
    }

    private Document dropRole(String db, String name) {
        customRoleOrThrow(db, name);
        roles.get(db).remove(name);
        Document ref = new Document("role", name).append("db", db);
        for (Map<String, Document> m : users.values()) {
            m.values().forEach(u -> refList(u.get("roles")).remove(ref));
        }
        for (Map<String, Document> m : roles.values()) {
            m.values().forEach(r -> refList(r.get("roles")).remove(ref));
        }
        return ok();
    }

    private Document customRoleOrThrow(String db, String name) {
        Document role = roles.getOrDefault(db, Map.of()).get(name);
        if (role == null) {
            throw new MongoServerError(31, "RoleNotFound", "Role \"" + name + "@" + db + "\" not found");
        }
        return role;
    }

    private Document changeRoles(Document holder, String db, Document query, boolean grant) {
        List<Document> current = refList(holder.get("roles"));
        for (Document ref : roleRefs(db, query.get("roles"))) {
            if (grant && !current.contains(ref)) {
                current.add(ref);
            } else if (!grant) {
                current.remove(ref);
            }
        }
        return ok();
    }

    @SuppressWarnings("unchecked")
    private Document changePrivileges(Document role, Document query, boolean grant) {
        List<Object> current = new ArrayList<>((List<Object>) role.get("privileges"));
        for (Object p : (List<?>) query.get("privileges")) {
            if (grant && !current.contains(p)) {
                current.add(p);
            } else if (!grant) {
                current.remove(p);
            }
        }
        role.put("privileges", current);
        return ok();
    }

    private Document rolesInfo(String db, Document query) {
        Object spec = query.get("rolesInfo");
        boolean showPrivileges = Boolean.TRUE.equals(query.get("showPrivileges"));
        List<Document> found = new ArrayList<>();
        if (spec instanceof Number) {
            if (Boolean.TRUE.equals(query.get("showBuiltinRoles"))) {
                for (String name : builtinNames(db)) {
                    found.add(builtin(db, name));
                }
            }
            found.addAll(roles.getOrDefault(db, Map.of()).values());
        } else {
            for (Object one : spec instanceof List ? (List<?>) spec : List.of(spec)) {
                String[] ref = ref(db, one, "role");
                Document role = lookup(ref[1], ref[0]);
                if (role != null) {
                    found.add(role);
                }
            }
        }
        List<Document> result = new ArrayList<>();
        for (Document role : found) {
            Document out = new Document("_id", role.get("_id")).append("role", role.get("role"))
                    .append("db", role.get("db")).append("isBuiltin", role.containsKey("isBuiltin"));
            out.put("roles", role.get("roles"));
            Set<Document> inherited = inheritedRoles(refList(role.get("roles")));
            out.put("inheritedRoles", new ArrayList<>(inherited));
            if (showPrivileges) {
                out.put("privileges", role.get("privileges"));
                List<Object> all = new ArrayList<>(refList(role.get("privileges")));
                for (Object p : privilegesOf(inherited)) {
                    if (!all.contains(p)) {
                        all.add(p);
                    }
                }
                out.put("inheritedPrivileges", all);
            }
            result.add(out);
        }
        return ok().append("roles", result);
    }

    /** Every role reached from the given ones through their roles, each once. */
    private Set<Document> inheritedRoles(List<Document> direct) {
        Set<Document> seen = new LinkedHashSet<>();
        List<Document> todo = new ArrayList<>(direct);
        while (!todo.isEmpty()) {
            Document ref = todo.remove(0);
            if (seen.add(new Document("role", ref.get("role")).append("db", ref.get("db")))) {
                Document role = lookup((String) ref.get("db"), (String) ref.get("role"));
                if (role != null) {
                    todo.addAll(refList(role.get("roles")));
                }
            }
        }
        return seen;
    }

    private List<Object> privilegesOf(Collection<Document> roleRefs) {
        List<Object> result = new ArrayList<>();
        for (Document ref : roleRefs) {
            Document role = lookup((String) ref.get("db"), (String) ref.get("role"));
            if (role != null) {
                for (Object p : refList(role.get("privileges"))) {
                    if (!result.contains(p)) {
                        result.add(p);
                    }
                }
            }
        }
        return result;
    }

    private Document lookup(String db, String name) {
        Document role = roles.getOrDefault(db, Map.of()).get(name);
        return role != null ? role : builtin(db, name);
    }

    private static List<String> builtinNames(String db) {
        List<String> names = new ArrayList<>(List.of("dbAdmin", "dbOwner", "enableSharding", "read", "readWrite",
                "userAdmin"));
        if ("admin".equals(db)) {
            names.addAll(ADMIN_ONLY);
        }
        return names;
    }

    /** A built-in role of the database with its privileges and roles, or null. */
    private static Document builtin(String db, String name) {
        if (!builtinNames(db).contains(name)) {
            return null;
        }
        boolean any = name.endsWith("AnyDatabase");
        Document resource = new Document("db", any ? "" : db).append("collection", "");
        List<String> actions = new ArrayList<>();
        List<Document> sub = new ArrayList<>();
        if (name.startsWith("readWrite")) {
            actions.addAll(READ);
            actions.addAll(WRITE);
        } else if (name.startsWith("read")) {
            actions.addAll(READ);
        } else if (name.startsWith("dbAdmin")) {
            actions.addAll(DB_ADMIN);
        } else if (name.startsWith("userAdmin")) {
            actions.addAll(USER_ADMIN);
        } else if ("dbOwner".equals(name)) {
            for (String r : List.of("readWrite", "dbAdmin", "userAdmin")) {
                sub.add(new Document("role", r).append("db", db));
            }
        } else if ("root".equals(name)) {
            for (String r : List.of("readWriteAnyDatabase", "dbAdminAnyDatabase", "userAdminAnyDatabase",
                    "clusterAdmin", "restore", "backup")) {
                sub.add(new Document("role", r).append("db", db));
            }
        }
        // Roles that match no branch above (enableSharding, backup, restore, the cluster roles and
        // hostManager) get no privileges here, and clusterAdmin gets no sub-roles. In MongoDB
        // these roles grant cluster and backup actions, and clusterAdmin takes in clusterManager,
        // clusterMonitor and hostManager.
        List<Document> privileges = new ArrayList<>();
        if (!actions.isEmpty()) {
            privileges.add(new Document("resource", resource).append("actions", actions));
        }
        return new Document("_id", db + "." + name).append("role", name).append("db", db)
                .append("isBuiltin", true).append("privileges", privileges).append("roles", sub);
    }

    /** Role references of a command as {role, db} documents; a plain name means the command's database. */
    private List<Document> roleRefs(String db, Object spec) {
        List<Document> result = new ArrayList<>();
        if (spec instanceof List) {
            for (Object one : (List<?>) spec) {
                String[] ref = ref(db, one, "role");
                if (lookup(ref[1], ref[0]) == null) {
                    throw new MongoServerError(31, "RoleNotFound", "Could not find role: " + ref[0] + "@" + ref[1]);
                }
                result.add(new Document("role", ref[0]).append("db", ref[1]));
            }
        }
        return result;
    }

    private static String[] ref(String db, Object one, String nameField) {
        if (one instanceof Document) {
            Document d = (Document) one;
            return new String[]{String.valueOf(d.get(nameField)), d.get("db") == null ? db : String.valueOf(d.get("db"))};
        }
        return new String[]{String.valueOf(one), db};
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> refList(Object value) {
        return value instanceof List ? (List<T>) value : new ArrayList<>();
    }
}
