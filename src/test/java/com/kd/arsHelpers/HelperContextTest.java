/*
 * Checks HelperContext's login lifecycle, copies, impersonation and group lookups on the stub
 * server. A context does not reach the server when built, so a wrong password shows only at the
 * first call that needs it. Impersonation changes the user name reported and the groups consulted.
 * A failed impersonation must leave the context as it was.
 */
package com.kd.arsHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bmc.arsys.api.ARException;
import com.bmc.arsys.api.ARServerUser;
import com.bmc.arsys.api.GroupInfo;

import org.junit.Test;

public class HelperContextTest extends StubServerTestCase {

    @Test
    public void connectCopyLoginAndLogout() throws Exception {
        // The last two arguments are kept as the RPC port and client type, as the copy's getters
        // show.
        HelperContext context = new HelperContext("Admin", "admin", SERVER, 3000, 390620, 4);
        context.login();
        HelperContext copy = context.getCopy();
        ARServerUser user = context.getContextCopy();
        assertEquals(SERVER, copy.getServerName());
        assertEquals(390620, copy.getRpcPort());
        assertEquals(4, copy.getClientType());
        assertEquals("admin", user.getPassword());
        // A context can be built from an ARServerUser; this one keeps the admin login.
        assertTrue(new HelperContext(user).isAdminUser());
        context.logout();
        // Logging out the original leaves the copy usable.
        assertTrue(copy.isAdminUser());
    }

    @Test
    public void wrongPasswordIsRefusedOnTheFirstServerCall() throws Exception {
        HelperContext context = new HelperContext("Admin", "wrong", SERVER, 3000, 0);
        try {
            // The constructor accepted the wrong password; the refusal comes only here, from the
            // first server call.
            context.getMyGroups();
            fail("logged in with a wrong password");
        } catch (ARException expected) {
        }
        // isAdminUser answers false after the refused login instead of throwing.
        assertFalse(context.isAdminUser());
    }

    @Test
    public void impersonateWithAndWithoutPassword() throws Exception {
        HelperContext context = admin();
        context.setImpersonatedUser("Jane");
        assertTrue(context.isImpersonating());
        assertEquals("Jane", context.getUserName());
        // Impersonation without a password leaves an empty password, not the admin's.
        assertEquals("", context.getPassword());
    }

    @Test
    public void failedImpersonationLeavesTheUserUnchanged() throws Exception {
        HelperContext context = admin();
        try {
            // A wrong password for the impersonated user throws, and the next asserts show the
            // login user and password were kept.
            context.setImpersonatedUser("Jane", "wrong", "");
            fail("impersonated with a wrong password");
        } catch (ARException expected) {
        }
        assertFalse(context.isImpersonating());
        assertEquals("Admin", context.getUserName());
        assertEquals("admin", context.getPassword());
        context.setImpersonatedUser("Jane", "jane");
        assertEquals("Jane", context.getUserName());
    }

    @Test
    public void groupsOfAdministratorMemberAndImpersonatedUser() throws Exception {
        HelperContext admin = admin();
        assertTrue(admin.isAdminUser());
        assertTrue(admin.userIsMemberOfGroup("Support"));

        HelperContext demo = demo();
        assertFalse(demo.isAdminUser());
        assertTrue(demo.userIsMemberOfGroup("Demo Users"));
        assertFalse(demo.userIsMemberOfGroup("Support"));
        // The array form is true when any one group matches.
        assertTrue(demo.userIsMemberOfGroup(new String[] {"Support", "Demo Users"}));
        // Group ids are strings; 3 is Demo Users, as the translation below shows.
        assertTrue(demo.userIsMemberOfGroupById("3"));
        assertFalse(demo.userIsMemberOfGroupById(new String[] {"4", "1"}));
        assertEquals(1, demo.getMyGroups().length);
        assertEquals(3, demo.getAllGroups().size());
        // Ids are read from a semicolon-separated list and the names joined with commas; an id
        // with no group, 99, stays as it is.
        assertEquals("Demo Users,99", demo.translateToGroupNames("3;99"));

        admin.setImpersonatedUser("Jane");
        // After impersonation, admin rights and group membership follow Jane, not the login user.
        assertFalse(admin.isAdminUser());
        assertTrue(admin.userIsMemberOfGroup("Support Staff"));
        assertFalse(admin.userIsMemberOfGroup("Demo Users"));
        GroupInfo[] groups = admin.getMyGroups();
        assertEquals(4, groups[0].getId());
    }

    @Test
    public void failedGroupLookupKeepsTheImpersonatedUser() throws Exception {
        HelperContext context = new HelperContext("Admin", "wrong", SERVER, 3000, 0);
        // Setting the impersonated user makes no server call, so the wrong password is not noticed
        // here.
        context.setImpersonatedUser("Jane");
        try {
            context.userIsMemberOfGroup("Support");
            fail("looked up groups with a wrong password");
        } catch (ARException expected) {
        }
        // The failed lookup does not undo the impersonation.
        assertEquals("Jane", context.getUserName());
    }
}
