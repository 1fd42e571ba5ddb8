// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A connection to a server, answered by the in-memory StubServer of that server name; the port
 * is not used and nothing goes over the network. Every call runs as a logged-in user: login(), or
 * the first call, checks the user and password.
 */
public class ARServerUser {
    private String user;
    private String password;
    private String server;
    private int port;
    private String locale;
    private String timeZone;
    private String authentication;
    private int clientType;
    private String impersonatedUser;
    private int rpcQueue;
    private boolean loggedIn = false;

    public ARServerUser() {
    }

    public String getUser() { return user; }
    public void setUser(String user) { this.user = user; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getServer() { return server; }
    public void setServer(String server) { this.server = server; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public String getLocale() { return locale; }
    public void setLocale(String locale) { this.locale = locale; }
    public String getTimeZone() { return timeZone; }
    public void setTimeZone(String timeZone) { this.timeZone = timeZone; }
    public String getAuthentication() { return authentication; }
    public void setAuthentication(String authentication) { this.authentication = authentication; }
    public int getClientType() { return clientType; }
    public void setClientType(int clientType) { this.clientType = clientType; }
    public String getImpersonatedUser() { return impersonatedUser; }
    public void setImpersonatedUser(String impersonatedUser) { this.impersonatedUser = impersonatedUser; }
    public void usePrivateRpcQueue(int rpcQueue) { this.rpcQueue = rpcQueue; }
    public int getServerRpcQueueNumber() { return rpcQueue; }

    public void login() throws ARException {
        StubServer stub = StubServer.get(server);
        String expected = stub.passwords.get(user);
        if (expected == null || !expected.equals(password == null ? "" : password)) {
            throw new ARException("Authentication failed for user " + user);
        }
        loggedIn = true;
    }

    public void logout() {
        loggedIn = false;
    }

    private StubServer stub() throws ARException {
        if (!loggedIn) {
            login();
        }
        return StubServer.get(server);
    }

    /** The impersonated user when one is set, else the login user. */
    private String actingUser() {
        return impersonatedUser == null || impersonatedUser.isEmpty() ? user : impersonatedUser;
    }

    public boolean isAdministrator() throws ARException {
        return stub().userGroups.get(user).contains(1);
    }

    /** The groups of the user; a null user gives every group. */
    public List<GroupInfo> getListGroup(String userName, String userPassword) throws ARException {
        StubServer stub = stub();
        if (userName == null) {
            return new ArrayList<>(stub.groups.values());
        }
        List<GroupInfo> result = new ArrayList<>();
        for (Integer id : stub.userGroups.getOrDefault(userName, List.of())) {
            if (stub.groups.containsKey(id)) {
                result.add(stub.groups.get(id));
            }
        }
        return result;
    }

    /**
     * The field type, changedSince and criteria arguments are ignored and every field of the form
     * is returned; the AR server Java API returns only fields of the requested types.
     */
    public List<Field> getListFieldObjects(String formName, int fieldType, long changedSince, FieldCriteria criteria) throws ARException {
        return new ArrayList<>(stub().form(formName).fields.values());
    }

    /** The form; its type is left 0 when the criteria do not ask for SCHEMA_TYPE. */
    public Form getForm(String formName, FormCriteria criteria) throws ARException {
        Form form = stub().form(formName);
        return criteria == null || criteria.retrieves(FormCriteria.SCHEMA_TYPE) ? form : new Form(0);
    }

    /** The entry with a value for each asked field (every field when none are asked), or null. */
    public Entry getEntry(String formName, String entryId, int[] fieldIds) throws ARException {
        Form form = stub().form(formName);
        Entry stored = form.entries.get(entryId);
        return stored == null ? null : select(form, entryId, stored, fieldIds);
    }

    private static Entry select(Form form, String entryId, Map<Integer, Value> stored, int[] fieldIds) throws ARException {
        Entry entry = new Entry();
        entry.setEntryId(entryId);
        if (fieldIds == null || fieldIds.length == 0) {
            fieldIds = form.fields.keySet().stream().mapToInt(Integer::intValue).toArray();
        }
        for (int fieldId : fieldIds) {
            if (!form.fields.containsKey(fieldId)) {
                throw new ARException("Field does not exist on the form: " + fieldId);
            }
            entry.put(fieldId, stored.getOrDefault(fieldId, new Value()));
        }
        return entry;
    }

    /** Stores the values under the next id after the highest, which field 1 is set to. */
    public String createEntry(String formName, Entry entry) throws ARException {
        Form form = stub().form(formName);
        synchronized (form) {
            String last = form.entries.isEmpty() ? "000000000000000" : form.entries.lastKey();
            String digits = last.replaceAll("^.*?(\\d*)$", "$1");
            String next = String.valueOf(Long.parseLong(digits.isEmpty() ? "0" : digits) + 1);
            String entryId = last.substring(0, last.length() - digits.length());
            entryId += "0".repeat(Math.max(0, 15 - entryId.length() - next.length())) + next;
            Entry stored = new Entry();
            stored.setEntryId(entryId);
            store(form, stored, entry);
            stored.put(1, new Value(entryId, DataType.CHAR));
            form.entries.put(entryId, stored);
            return entryId;
        }
    }

    public void setEntry(String formName, String entryId, Entry entry, Timestamp timestamp, int option) throws ARException {
        Form form = stub().form(formName);
        synchronized (form) {
            Entry stored = form.entries.get(entryId);
            if (stored == null) {
                throw new ARException("Entry " + entryId + " does not exist on form " + formName);
            }
            store(form, stored, entry);
        }
    }

    /**
     * Puts the values into the stored entry: $USER$ becomes the acting user, $TIMESTAMP$ the
     * current time, and a diary's appended text a new item.
     */
    private void store(Form form, Entry stored, Entry values) throws ARException {
        for (Map.Entry<Integer, Value> pair : values.entrySet()) {
            if (!form.fields.containsKey(pair.getKey())) {
                throw new ARException("Field does not exist on the form: " + pair.getKey());
            }
            Value value = pair.getValue();
            if (value.getValue() == Keyword.AR_KEYWORD_USER) {
                value = new Value(actingUser(), DataType.CHAR);
            } else if (value.getValue() == Keyword.AR_KEYWORD_TIMESTAMP) {
                value = new Value(String.valueOf(new Timestamp().getValue()), DataType.TIME);
            } else if (value.getValue() instanceof Keyword) {
                // Only the user and timestamp keywords are replaced here and any other keyword is
                // refused, while a real AR server substitutes its other keywords as well.
                throw new ARException("Keyword " + value + " is not supported");
            } else if (value.getValue() instanceof DiaryListValue) {
                String appended = ((DiaryListValue) value.getValue()).getAppendedText();
                Value old = stored.get(pair.getKey());
                DiaryListValue diary = new DiaryListValue();
                if (old != null && old.getValue() instanceof DiaryListValue) {
                    diary.addAll((DiaryListValue) old.getValue());
                }
                diary.add(new DiaryItem(new Timestamp(), actingUser(), appended));
                value = new Value(diary);
            }
            stored.put(pair.getKey(), value);
        }
    }

    public QualifierInfo parseQualification(String formName, String qualification) throws ARException {
        return new QualifierInfo(stub().form(formName), qualification);
    }

    /** The stored entries that match, sorted, from first and at most max of them (0: no limit). */
    private static List<Entry> find(Form form, QualifierInfo qualifier, int first, int max, List<SortInfo> sorts,
                                    OutputInteger count) {
        List<Entry> matches = new ArrayList<>();
        for (Entry entry : form.entries.values()) {
            if (qualifier.test.test(entry)) {
                matches.add(entry);
            }
        }
        Comparator<Entry> order = (a, b) -> 0;
        for (SortInfo sort : sorts == null ? List.<SortInfo>of() : sorts) {
            Comparator<Entry> byField = Comparator.comparing((Entry entry) -> QualifierInfo.comparable(entry.get(sort.fieldId)),
                    Comparator.nullsFirst(QualifierInfo::compare));
            order = order.thenComparing(sort.order == 2 ? byField.reversed() : byField);
        }
        matches.sort(order);
        if (count != null) {
            count.setValue(matches.size());
        }
        int from = Math.min(first, matches.size());
        return matches.subList(from, max <= 0 ? matches.size() : Math.min(matches.size(), from + max));
    }

    public List<EntryListInfo> getListEntry(String formName, QualifierInfo qualifier, int first, int max, List<SortInfo> sorts,
                                            List<EntryListFieldInfo> fields, boolean useLocale, OutputInteger count) throws ARException {
        List<EntryListInfo> result = new ArrayList<>();
        for (Entry entry : find(stub().form(formName), qualifier, first, max, sorts, count)) {
            // Each item carries only the entry id: the fields list and useLocale are ignored,
            // whereas the real API also fills each item's description from those fields.
            result.add(new EntryListInfo(entry.getEntryId()));
        }
        return result;
    }

    public List<Entry> getListEntryObjects(String formName, QualifierInfo qualifier, int first, int max, List<SortInfo> sorts,
                                           int[] fieldIds, boolean useLocale, OutputInteger count) throws ARException {
        Form form = stub().form(formName);
        List<Entry> result = new ArrayList<>();
        for (Entry stored : find(form, qualifier, first, max, sorts, count)) {
            result.add(select(form, stored.getEntryId(), stored, fieldIds));
        }
        return result;
    }

    /** Statistic 1 is the count of matching entries, the only one the stand-in computes. */
    public List<StatisticsResultInfo> getEntryStatistics(String formName, QualifierInfo qualifier, Object target, int statistic,
                                                         int[] groupBy) throws ARException {
        // Only statistic 1 is computed, and target and groupBy are ignored; the real API also
        // computes sums, averages, minimums and maximums and groups results by the given fields.
        if (statistic != 1) {
            throw new ARException("Statistic " + statistic + " is not supported");
        }
        int count = find(stub().form(formName), qualifier, 0, 0, null, null).size();
        return List.of(new StatisticsResultInfo(new Value(String.valueOf(count), DataType.toDataType(2))));
    }
}
