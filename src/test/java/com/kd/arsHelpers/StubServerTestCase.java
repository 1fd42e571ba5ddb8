package com.kd.arsHelpers;

import org.junit.BeforeClass;

/** Points the stand-in server at the tests' own data in src/test/servers. */
public abstract class StubServerTestCase {
    protected static final String SERVER = "kd-test.example";

    @BeforeClass
    public static void useTestServers() {
        System.setProperty("arsys.stub.dir", "src/test/servers");
    }

    protected static HelperContext demo() throws Exception {
        return new HelperContext("Demo", "", SERVER, 3000, 0);
    }

    protected static HelperContext admin() throws Exception {
        return new HelperContext("Admin", "admin", SERVER, 3000, 0);
    }
}
