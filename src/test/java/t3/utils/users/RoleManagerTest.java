package t3.utils.users;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.access.DbUser;
import t3.utils.access.UserList;
import t3.utils.access.PrivilegeEntry;

/**
 * Reading a usersInfo reply into users, their roles and the privileges they inherit.
 */
class RoleManagerTest {

    @Test
    void loadUsersKeepsRolesAndInheritedPrivileges() {
        Document reply = Document.parse("{users: [{user: 'ann', db: 'shop',"
                + " roles: [{role: 'read', db: 'shop'}, {role: 'audit', db: 'admin'}],"
                + " inheritedRoles: [{role: 'read', db: 'shop'}],"
                + " inheritedPrivileges: [{resource: {db: 'shop', collection: 'orders'}, actions: ['find']}]}], ok: 1}");
        UserList users = new UserList();

        RoleManager.loadUsers(reply, "shop", users);

        assertEquals(1, users.getPrincipals().size());
        DbUser ann = users.getPrincipals().get(0);
        assertEquals("ann", ann.getName());
        assertEquals("shop", ann.getDatabase());
        List<PrivilegeEntry> roles = ann.getRoles();
        assertEquals(2, roles.size());
        assertEquals("audit", roles.get(1).getName());
        assertEquals("admin", roles.get(1).getDatabase());
        // The inherited role carries the inherited privileges, so the user can be asked about them.
        assertTrue(ann.hasSelector("shop", "orders"));
        assertFalse(ann.hasSelector("shop", "invoices"));
        assertEquals(1, users.filterByRoleName("audit").size());
    }
}
