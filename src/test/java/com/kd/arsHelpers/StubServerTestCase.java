/*
 * Base for tests that run on the stub server: before each class it points the arsys.stub.dir
 * property at the test data. It also offers Demo and Admin contexts on that server, plus a helper
 * that lists entry ids in order.
 */
package com.kd.arsHelpers;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;

/** Points the stand-in server at the tests' own data in src/test/servers. */
public abstract class StubServerTestCase {
    protected static final String SERVER = "kd-test.example";

    @BeforeClass
    public static void useTestServers() {
        System.setProperty("arsys.stub.dir", "src/test/servers");
    }

    protected static HelperContext demo() throws Exception {
        // Demo logs in with an empty password.
        return new HelperContext("Demo", "", SERVER, 3000, 0);
    }

    protected static HelperContext admin() throws Exception {
        return new HelperContext("Admin", "admin", SERVER, 3000, 0);
    }

    protected static List<String> ids(List<SimpleEntry> entries) {
        List<String> ids = new ArrayList<>();
        for (SimpleEntry entry : entries) {
            ids.add(entry.getEntryId());
        }
        return ids;
    }
}
