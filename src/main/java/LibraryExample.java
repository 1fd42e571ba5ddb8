/*
 * Runs one pass against the server of the default context, with a single HelperContext shared by
 * every step. The id returned by the create is the key for the read that follows. Counting,
 * listing and the group checks then run on the same form and context. Any exception ends the run
 * and is printed instead of rethrown.
 */
import com.kd.arsHelpers.ArsHelper;
import com.kd.arsHelpers.ArsPrecisionHelper;
import com.kd.arsHelpers.HelperContext;
import com.kd.arsHelpers.SimpleEntry;

/**
 * Example of the library in use on the default Context: creates an entry, reads it back, counts
 * and lists the form's entries, and checks the user's groups.
 */
public class LibraryExample {
	private static final String FORM = "__TESTING__";
	private static final String FIELD_DESCRIPTION = "8";
	private static final String FIELD_LIST = "700000002";

	public static void main(String[] args) {
		try {
			HelperContext context = new Context().getHelperContext();

			ArsHelper helper = new ArsHelper(context, FORM);
			SimpleEntry entry = new SimpleEntry(FORM, null);
			entry.setEntryFieldValue(FIELD_DESCRIPTION, "Created by the example");
			entry.setEntryFieldValue(FIELD_LIST, "Blue");
			// The entry was built with a null id, so this save creates it; with true the call
			// returns the new entry id, which the read below needs.
			String entryId = helper.doSetSimpleEntry(entry, true);
			System.out.println("Created: " + entryId);

			SimpleEntry saved = helper.doGetSimpleEntry(entryId);
			System.out.println("Read back: " + saved.getEntryFieldValue(FIELD_DESCRIPTION) + ", List: "
					+ saved.getEntryFieldValue(FIELD_LIST));

			ArsPrecisionHelper precision = new ArsPrecisionHelper(context);
			// An empty qualification puts no condition on the count.
			System.out.println("Entries: " + precision.getEntryCount(FORM, ""));
			String[] fields = {"1", FIELD_DESCRIPTION};
			// Sorts on field 1 with order 2, which Utils.decodeSortOrder names DESC; the two zeros
			// match the test call that returns every entry, and entries whose List is Red are left
			// out.
			for (SimpleEntry listed : precision.getSimpleEntryList(FORM, "'List' != \"Red\"", fields, new String[] {"1"}, 0, 0, 2)) {
				System.out.println("  " + listed.getEntryId() + ": " + listed.getEntryFieldValue(FIELD_DESCRIPTION));
			}

			System.out.println(context.getUserName() + " is in Demo Users: " + context.userIsMemberOfGroup("Demo Users")
					+ ", administrator: " + context.isAdminUser());
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}
}
