/*
 * Reads one entry from a testing form through the default Context and prints the string values of
 * three fields whose constants name a checked box, an unchecked box and a list.
 */
import com.kd.arsHelpers.ArsHelper;
import com.kd.arsHelpers.SimpleEntry;

public class TestEnumeration {
	private static final String FORM = "__TESTING__";
	private static final String FIELD_CB_CHECKED = "700000000";
	private static final String FIELD_CB_UNCHECKED = "700000001";
	private static final String FIELD_LIST = "700000002";
	private static final String ENTRY_ID = "000000000000001";

	public static void main(String[] args) {
		TestEnumeration test = new TestEnumeration();
		try {
			SimpleEntry entry = test.retrieveEntry();
			test.getFieldValues(entry);
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}

	private SimpleEntry retrieveEntry() throws Exception {
		// The no-argument Context targets the default demo host on port 3000.
		ArsHelper helper = new ArsHelper(new Context().getHelperContext(), FORM);
		return helper.doGetSimpleEntry(ENTRY_ID);
	}

	/**
	 * Each value is fetched as a String by field ID and printed on its own labeled line.
	 */
	private void getFieldValues(SimpleEntry entry) {
		String cb_checked = entry.getEntryFieldValue(FIELD_CB_CHECKED);
		System.out.println("CB Checked: " + cb_checked);
		String cb_unchecked = entry.getEntryFieldValue(FIELD_CB_UNCHECKED);
		System.out.println("CB Unchecked: " + cb_unchecked);
		String list = entry.getEntryFieldValue(FIELD_LIST);
		System.out.println("List: " + list);
	}
}
