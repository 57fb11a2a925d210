/*
 * Describes a named role in a database, with a kind, lists of Privilege permissions and grants,
 * and child and parent entries. Entries are identified by name and database through isSameAs,
 * which addChildren, removeChildren and hasChild use. duplicate and copyInto copy all four lists,
 * so a copy can be edited without touching the source.
 */
package t3.utils.access;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

public class PrivilegeEntry implements Cloneable {
	private String name;
	private String database;
	private PrivilegeKind kind = PrivilegeKind.UNKNOWN;
	private java.util.List permissions = new ArrayList<>();
	private java.util.List grants = new ArrayList<>();
	/**
	 * Children and parents start as empty lists with zero capacity.
	 */
	private java.util.List children = new ArrayList(0);
	private java.util.List parents = new ArrayList(0);

	public PrivilegeEntry(String name, String database) { 
		this.name = name; 
		this.database = database;
	}
	public PrivilegeEntry() { this("", ""); }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDatabase() { return database; }
	public void setDatabase(String database) { this.database = database; }
	public PrivilegeKind getKind() { return kind; }
	public void setKind(PrivilegeKind kind) { this.kind = kind; }

	public PrivilegeEntry duplicate() {
		PrivilegeEntry ret = new PrivilegeEntry();
		copyInto(ret);
		return ret;
	}
	
	/**
	 * Each Privilege is cloned, and each parent and child is duplicated recursively, so everything
	 * reachable through parents and children is copied as well.
	 */
	public void copyInto(PrivilegeEntry tgt) {
		try {
			tgt.name = this.name;
			tgt.database = this.database;
			tgt.kind = this.kind;

			tgt.permissions = new ArrayList<>(this.permissions.size());
			for (Object raw : this.permissions) {
				Privilege source = (Privilege)raw;
				tgt.permissions.add((Privilege)source.clone());
			}

			tgt.grants = new ArrayList<>(this.grants.size());
			for (Object raw : this.grants) {
				Privilege source = (Privilege)raw;
				tgt.grants.add((Privilege)source.clone());
			}

			tgt.parents = new ArrayList<>(this.parents.size());
			for (Object raw : this.parents) {
				PrivilegeEntry entry = (PrivilegeEntry)raw;
				tgt.parents.add(entry.duplicate());
			}

			tgt.children = new ArrayList<>(this.children.size());
			for (Object raw : this.children) {
				PrivilegeEntry entry = (PrivilegeEntry)raw;
				tgt.children.add(entry.duplicate());
			}

		} catch (CloneNotSupportedException e) {
		}
	}

	public java.util.List getPermissions() {
		return permissions;
	}

	/**
	 * Stores the given list as is, not a copy.
	 */
	public void setGrants(java.util.List newList) { grants = newList; }
	public java.util.List getChildren() { return children; }
	/**
	 * Adds the given instances themselves and skips any role whose name and database match an
	 * existing child, including a role added earlier in the same call.
	 */
	public void addChildren(java.util.List roles) {
		for (Object rawRole : roles) {
			PrivilegeEntry role = (PrivilegeEntry)rawRole;
			if ( !hasChild(role)) {
				children.add(role);
			}
		}
	}
	/**
	 * The parameter shadows the field, so this.children is the stored list. For each given entry,
	 * only the first child with the same name and database is removed.
	 */
	public void removeChildren(java.util.List children) {
		for (Object rawChild : children) {
			PrivilegeEntry child = (PrivilegeEntry)rawChild;
			for (int i=0; i<this.children.size(); i++) {
				PrivilegeEntry entry = (PrivilegeEntry)this.children.get(i);
				if ( !entry.isSameAs(child)) {
					continue;
				}
				this.children.remove(i);
				break;
			}
		}
	}
	public boolean hasChild(PrivilegeEntry child) { 
		for (Object raw : children) {
			PrivilegeEntry row = (PrivilegeEntry)raw;
			if (row.isSameAs(child)) {
				return true;
			}
		}
		return false;
	}
	public java.util.List getParents() { return parents; }
	public java.util.List getGrantList() { return grants; }

	/**
	 * A null argument gives false; otherwise name and database must both be equal.
	 */
	public boolean isSameAs(PrivilegeEntry right) {
		if (right == null) {
			return false;
		}
		return name.equals(right.name) && database.equals(right.database);
	}
	
	/**
	 * USER gets the custom-role icon; every other kind gets the plain role icon.
	 */
	public Image iconForKind() {
		switch (kind) {
			case USER:
				return IconManager.getIcon(IconKey.RoleCustom);
			case BUILTIN:
				return IconManager.getIcon(IconKey.Role);
			case UNKNOWN:
				return IconManager.getIcon(IconKey.Role);
			default:
				return IconManager.getIcon(IconKey.Role);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return duplicate();
	}
}
