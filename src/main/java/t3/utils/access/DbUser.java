/*
 * Holds one database account: its name, home database, label, password, a list of role entries, a
 * list of grant entries and a Document2. Roles count as equal when their name and database match
 * (PrivilegeEntry.isSameAs), and addRole, addRoles and findRole work on that basis. copyFrom and
 * duplicate copy every role and grant entry, but the Document2 object is shared. collectDatabases
 * and hasSelector walk each grant's Privilege list and look at the Resource selector of each
 * privilege.
 */
package t3.utils.access;

import com.google.common.base.Strings;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

import app.utils.document.Document2;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

public class DbUser {
	private String name;
	private String label;
	private String database;
	private java.util.List roles = new ArrayList();
	private java.util.List grants = new ArrayList();
	private Document2 document = new Document2();
	/** Entered in the user editor; sent to the server only when not empty. */
	private String password;

	/**
	 * Name and database start as empty strings; label and password stay null until set.
	 */
	public DbUser() { this("", ""); }
	public DbUser(String user) { this(user, ""); }
	public DbUser(String user, String database) {
		name = user;
		this.database = database;
	}

	/**
	 * Maps a null name to "" so callers can compare the result without a null check.
	 */
	public String getName() { return name == null ? "" : name; }
	public void setName(String newName) { name = newName; }

	public java.util.List<PrivilegeEntry> getRoles() { return roles; }
	/**
	 * Copies the caller's list into a new ArrayList, so later adds or removes on either list do
	 * not affect the other; the elements themselves are shared.
	 */
	public void setRoles(java.util.List newRoles) { roles = new ArrayList(newRoles); }

	/**
	 * Stores the given instance itself and does nothing if a role with the same name and database
	 * is already present.
	 */
	public void addRole(PrivilegeEntry role) {
		if ( !containsRole(role)) {
			roles.add(role);
		}
	}

	/**
	 * Each element must be a PrivilegeEntry. A copy of each new role is stored, not the caller's
	 * object. Duplicates inside newRoles are also dropped, because the first copy added makes
	 * containsRole match the later ones.
	 */
	public void addRoles(java.util.List newRoles) {
		for (Object rawRole : newRoles) {
			PrivilegeEntry role = (PrivilegeEntry)rawRole;
			if ( !containsRole(role)) {
				PrivilegeEntry alias = role.duplicate();
				roles.add(alias);
			}
		}
	}

	public boolean containsRole(PrivilegeEntry role) {
		for (Object rawRole : roles) {
			if (((PrivilegeEntry)rawRole).isSameAs(role)) {
				return true;
			}
		}
		return false;
	}

	public void removeRole(PrivilegeEntry role) {
		// The size is read once; this is safe only because the loop breaks right after the
		// removal. At most the first matching role is removed.
		int limit = roles.size();
		for (int i=0; i<limit; i++) {
			PrivilegeEntry roleEntry = (PrivilegeEntry)roles.get(i);
			if (roleEntry.isSameAs(role)) {
				roles.remove(i);
				break;
			}
		}
	}

	public void removeRoles(java.util.List removeList) {
		for (Object rawRole : removeList) {
			PrivilegeEntry role = (PrivilegeEntry)rawRole;
			removeRole(role);
		}
	}

	/**
	 * The name must match exactly, and an empty database matches any database; the first hit is
	 * returned, or null if none. With roles read@a and read@b, findRole("read", "") returns
	 * read@a, and findRole("read", "b") returns read@b.
	 */
	public PrivilegeEntry findRole(String name, String database) {
		PrivilegeEntry result = null;
		for (Object item : roles) {
			PrivilegeEntry role = (PrivilegeEntry)item;
			boolean matches = ((role.getName().equals(name))); 
			if ( !database.isEmpty())
				matches &= (role.getDatabase().equals(database));
			if (matches) {
				result = role;
				break;
			}
		}
		return result;
	}
	public java.util.List getGrants() { return grants; }
	public void setGrants(java.util.List newGrants) { grants = new ArrayList(newGrants); }
	/**
	 * No duplicate check, unlike addRole.
	 */
	public void addGrant(PrivilegeEntry grant) { grants.add(grant); }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getLabel() { return label; }
	public void setLabel(String newLabel) { label = newLabel; }
		
	public app.utils.document.Document2 getDocument() {
		return document;
	}
	public void setDocument(app.utils.document.Document2 newDoc) { document = newDoc; }

	/**
	 * Scalars are assigned, each role and grant is duplicated so later edits never reach src, and
	 * the document reference is shared.
	 */
	public void copyFrom(DbUser src) {
		this.database = src.database;
		this.name = src.name;
		this.label = src.label;
		this.password = src.password;
		this.roles.clear();
		for (Object rawItem : src.getRoles()) {
			PrivilegeEntry item = (PrivilegeEntry)rawItem;
			this.roles.add(item.duplicate());
		}
		this.grants.clear();
		for (Object rawItem : src.getGrants()) {
			PrivilegeEntry item = (PrivilegeEntry)rawItem;
			this.grants.add(item.duplicate());
		}
		this.document = src.document;
	}
	public DbUser duplicate() {
		DbUser ret = new DbUser();
		ret.copyFrom(this);
		return ret;
	}
	public String getDatabase() { return database; }
	/**
	 * Adds the non-empty selector database of every privilege in every grant to the given list,
	 * skipping names already there, in first-seen order. For grants covering a.x, a.y and b.z, an
	 * empty list becomes [a, b].
	 */
	public void collectDatabases(java.util.List databases) {
		for (Object rawRole : grants) {
			PrivilegeEntry role = (PrivilegeEntry)rawRole;
			for (Object rawPrivilege : role.getGrantList()) {
				Privilege privilege = (Privilege)rawPrivilege;
				String database = privilege.getSelector().getDatabase();
				if (Strings.isNullOrEmpty(database)) {
					continue;
				}
				if (databases.contains(database)) {
					continue;
				}
				databases.add(database);
			}
		}
	}
	/**
	 * Returns true on the first privilege whose selector database and collection both equal the
	 * arguments exactly. Cluster and anyResource selectors hold empty names, so they match only
	 * ("", "").
	 */
	public boolean hasSelector(String database, String collection) { 
		for (Object rawRole : grants) {
			PrivilegeEntry role = (PrivilegeEntry)rawRole;
			for (Object rawPrivilege : role.getGrantList()) {
				Privilege priv = (Privilege)rawPrivilege;
				Resource res = priv.getSelector();
				if ( !res.getDatabase().equals(database)) {
					continue;
				}
				if ( !res.getCollection().equals(collection)) {
					continue;
				}
				return true;
			}
		}
		return false;
	}

	public void setDatabase(String database) { 
		this.database = database; 
	}

	/**
	 * Identity uses only name and database; label, password, roles and grants are ignored.
	 */
	public boolean isSameAs(DbUser right) {
		return name.equals(right.name) && database.equals(right.database);
	}

	public static Image getIcon() {
		return IconManager.getIcon(IconKey.UserColor);
	}

	/**
	 * Returns duplicate(), so no CloneNotSupportedException is ever thrown here.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return duplicate();
	}
}
