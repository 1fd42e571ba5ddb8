/*
 * Runs the example programs' main methods with standard output captured and compares what they
 * print. The two normal runs use the default data. The error run uses a data folder that does not
 * exist, where the program must print the server error instead of throwing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;

public class ProgramsTest {

    @After
    public void useDefaultServers() {
        System.clearProperty("arsys.stub.dir");
    }

    @Test
    public void testEnumerationPrintsSelectionNames() {
        // The property is JVM-wide and other test classes set it before they run, so it is cleared
        // here to make the program use its default servers.
        System.clearProperty("arsys.stub.dir");
        assertEquals("CB Checked: Yes\nCB Unchecked: \nList: Green\n", run(TestEnumeration::main));
    }

    @Test
    public void testAttachmentPrintsTheAttachmentName() {
        System.clearProperty("arsys.stub.dir");
        assertEquals("testGetEntryFieldValueObject Name2: change-plan.pdf\n"
                + "testGetEntryFieldValue Name3: change-plan.pdf\n"
                + "testGetEntryFieldValue toString(): change-plan.pdf\n"
                + "testGetEntryFieldValue entry.getEntryFieldValue(): change-plan.pdf\n", run(TestAttachment::main));
    }

    @Test
    public void programsPrintServerErrorsToStandardOutput() {
        System.setProperty("arsys.stub.dir", "no-such-folder");
        assertTrue(run(TestAttachment::main).startsWith("com.bmc.arsys.api.ARException: Cannot connect to AR server ars-test.example"));
    }

    private static String run(Consumer<String[]> main) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            main.accept(new String[0]);
        } finally {
            // Restored in finally so a failing main cannot leave later tests writing into this
            // buffer.
            System.setOut(out);
        }
        // Line endings are turned into \n so the expected texts also hold where the separator is
        // \r\n.
        return printed.toString().replace(System.lineSeparator(), "\n");
    }
}
