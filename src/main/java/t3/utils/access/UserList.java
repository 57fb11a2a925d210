/*
 * Holds a list of DbUser objects and answers queries over it: filtering by role, finding a user by
 * name, and building an index from role name to the sorted set of databases in which users hold
 * that role.
 */
package t3.utils.access;

import java.util.ArrayList;
import java.util.Objects;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class UserList {
	protected java.util.List principals = new ArrayList();
	
	/**
	 * Shares the source's list rather than copying it, so later adds or removes show up in both
	 * objects.
	 */
	public void copyFrom(UserList src) { principals = src.principals; }
	public void add(DbUser principal) { principals.add(principal); }
	public java.util.List<DbUser> getPrincipals() { return principals; }
	/**
	 * A null or unnamed role returns the stored list itself, not a copy; otherwise a new list
	 * holds the users for whom DbUser.findRole matches.
	 */
	public java.util.List filterByRole(PrivilegeEntry role) {
		if (role == null || role.getName().isEmpty()) {
			return principals;
		} else {
			java.util.List ret = new ArrayList();
			for (Object raw : principals) {
				DbUser user = (DbUser)raw;
				if (user.findRole(role.getName(), role.getDatabase()) != null) {
					ret.add(user);
				}
			}
			return ret;
		}
	}
	public DbUser findByName(String name) {
		for (Object raw : principals) {
			DbUser user = (DbUser)raw;
			if (Objects.equals(user.getName(), name)) {
				return user;
			}
		}
		return null;
	}
	/**
	 * The empty database lets the role match in any database.
	 */
	public java.util.List filterByRoleName(String roleName) {
		return filterByRole(new PrivilegeEntry(roleName, ""));
	}
	public boolean remove(DbUser principal) {
		return principals.remove(principal);
	}
	/**
	 * Duplicate role and database pairs collapse, and keys are sorted. For example, users with
	 * read@a, read@b and read@a, dbAdmin@c give {dbAdmin=[c], read=[a, b]}.
	 */
	public SortedMap roleDatabaseIndex() {
		SortedMap result = new TreeMap<>();
		for (Object rawUser : principals) {
			DbUser user = (DbUser)rawUser;
			for (Object rawRole : user.getRoles()) {
				PrivilegeEntry role = (PrivilegeEntry)rawRole;
				SortedSet subEntry = (SortedSet)result.get(role.getName());
				if (subEntry == null) {
					subEntry = new TreeSet();
					result.put(role.getName(), subEntry);
				}
				subEntry.add(role.getDatabase());
			}
		}
		return result;
	}
}
