/*
 * Fetches one work-log entry by its ID through ArsHelper and prints the name of the attachment in
 * one field, reading it two ways: as a raw API Value and through the simple entry's item map. main
 * retrieves the entry once and hands it to both checks, and prints any exception's stack trace to
 * standard output.
 */
import com.bmc.arsys.api.AttachmentValue;
import com.bmc.arsys.api.Value;
import com.kd.arsHelpers.ArsHelper;
import com.kd.arsHelpers.SimpleEntry;
import com.kd.arsHelpers.SimpleEntryItems;

public class TestAttachment {

	private static final String FORM = "CHG:WorkLog";
	private static final String FIELD_ATTACHMENT_1 = "1000000351";
	private static final String ENTRY_ID = "CWL000000005310";
	
	public static void main(String[] args) {
		TestAttachment test = new TestAttachment();
		try {
			SimpleEntry entry = test.retrieveEntry();
			test.testGetEntryFieldValueObject(entry);
			test.testGetEntryFieldValue(entry);
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}
	
	private SimpleEntry retrieveEntry() throws Exception {
		// Connects as the demo user to the given test server on port 3000 and binds the helper to
		// the work-log form.
		ArsHelper helper = new ArsHelper(new Context("ars-test.example", 3000).getHelperContext(), FORM);
		return helper.doGetSimpleEntry(ENTRY_ID);
	}
	
	private void testGetEntryFieldValueObject(SimpleEntry entry) throws Exception {
		Value value = entry.getEntryFieldValueObject(FIELD_ATTACHMENT_1);
		if (value == null) {
			System.out.println("testGetEntryFieldValueObject Name1: ");
		} else {
			// The field's stored object is cast to AttachmentValue, so a field of any other type
			// throws ClassCastException here.
			AttachmentValue attachmentValue = (AttachmentValue) value.getValue();
			String name = attachmentValue.getName();
			System.out.println("testGetEntryFieldValueObject Name2: " + name);
		}
	}
	
	private void testGetEntryFieldValue(SimpleEntry entry) throws Exception {
		String name = entry.getEntryFieldValue(FIELD_ATTACHMENT_1);
		// The item map is keyed by field ID string; a missing key leaves sei null, and then only
		// the string value is printed.
		SimpleEntryItems sei = (SimpleEntryItems) entry.getEntryItems().get(FIELD_ATTACHMENT_1);
		if (sei == null) {
			System.out.println("testGetEntryFieldValue Name1: " + name);
		} else {
			AttachmentValue attachment = sei.getAttachmentValue();
			if (attachment == null) {
				System.out.println("testGetEntryFieldValue Name2: " + name);
			} else {
				System.out.println("testGetEntryFieldValue Name3: " + attachment.getName());
				System.out.println("testGetEntryFieldValue toString(): " + sei.toString());
				System.out.println("testGetEntryFieldValue entry.getEntryFieldValue(): " + entry.getEntryFieldValue(FIELD_ATTACHMENT_1));
			}
		}
	}
}
