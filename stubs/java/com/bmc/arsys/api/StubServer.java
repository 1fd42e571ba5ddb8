// Stand-in for the AR server, written for this project: no real server is reached.
package com.bmc.arsys.api;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The in-memory state of one server, loaded on first use from the plain text file
 * {@code <folder>/<server name>.txt}, where the folder is the system property arsys.stub.dir
 * (default stubs/servers). Every ARServerUser of that server in the process shares it; changes
 * are kept in memory only. stubs/README.md describes the file.
 */
class StubServer {
    private static final Map<String, StubServer> servers = new HashMap<>();

    final Map<String, String> passwords = new HashMap<>();
    final Map<String, List<Integer>> userGroups = new HashMap<>();
    final Map<Integer, GroupInfo> groups = new TreeMap<>();
    final Map<String, Form> forms = new HashMap<>();

    static synchronized StubServer get(String serverName) throws ARException {
        File file = new File(System.getProperty("arsys.stub.dir", "stubs/servers"), serverName + ".txt");
        String key = file.getAbsolutePath();
        if (!servers.containsKey(key)) {
            if (!file.isFile()) {
                throw new ARException("Cannot connect to AR server " + serverName + ": no data file " + file);
            }
            servers.put(key, new StubServer(file));
        }
        return servers.get(key);
    }

    private StubServer(File file) throws ARException {
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new ARException("Cannot read " + file + ": " + e.getMessage());
        }
        Form form = null;
        for (String line : lines) {
            String[] parts = line.split("\\|", -1);
            try {
                switch (line.trim().isEmpty() || line.startsWith("#") ? "" : parts[0]) {
                    case "":
                        break;
                    case "group":
                        groups.put(Integer.valueOf(parts[1]), new GroupInfo(Integer.parseInt(parts[1]),
                                Arrays.asList(parts).subList(2, parts.length)));
                        break;
                    case "user":
                        passwords.put(parts[1], parts[2]);
                        List<Integer> ids = new ArrayList<>();
                        for (String id : parts[3].split(";")) {
                            ids.add(Integer.valueOf(id.trim()));
                        }
                        userGroups.put(parts[1], ids);
                        break;
                    case "form":
                        form = new Form(Integer.parseInt(parts[2]));
                        forms.put(parts[1], form);
                        break;
                    case "field":
                        form.fields.put(Integer.valueOf(parts[1]), field(parts));
                        break;
                    case "entry":
                        form.entries.put(parts[1], entry(form, parts));
                        break;
                    default:
                        throw new IllegalArgumentException("unknown line");
                }
            } catch (RuntimeException e) {
                throw new ARException("Bad line in " + file + ": " + line + " (" + e + ")");
            }
        }
    }

    /** field|id|name|data type|field option, then a character field's maximum length or a selection field's item names. */
    private static Field field(String[] parts) {
        int dataType = Integer.parseInt(parts[3]);
        FieldLimit limit = new FieldLimit(dataType);
        if (dataType == 4) {
            limit = new CharacterFieldLimit(parts.length > 5 ? Integer.parseInt(parts[5]) : 0);
        } else if (dataType == 6) {
            List<EnumItem> items = new ArrayList<>();
            for (int i = 5; i < parts.length; i++) {
                items.add(new EnumItem(i - 5, parts[i]));
            }
            limit = new SelectionFieldLimit(items);
        }
        return new Field(Integer.parseInt(parts[1]), parts[2], dataType, Integer.parseInt(parts[4]), limit);
    }

    /** entry|id|field id=value|...; a diary value is time;user;text, one piece per item. */
    private static Entry entry(Form form, String[] parts) {
        Entry entry = new Entry();
        entry.setEntryId(parts[1]);
        entry.put(1, new Value(parts[1], DataType.CHAR));
        for (int i = 2; i < parts.length; i++) {
            String[] pair = parts[i].split("=", 2);
            Field field = form.fields.get(Integer.valueOf(pair[0]));
            if (field.getDataType() == 5) {
                String[] item = pair[1].split(";", 3);
                Value diary = entry.computeIfAbsent(field.getFieldID(), id -> new Value(new DiaryListValue()));
                ((DiaryListValue) diary.getValue()).add(new DiaryItem(new Timestamp(Long.parseLong(item[0])), item[1], item[2]));
            } else {
                entry.put(field.getFieldID(), new Value(pair[1], DataType.toDataType(field.getDataType())));
            }
        }
        return entry;
    }

    Form form(String formName) throws ARException {
        Form form = forms.get(formName);
        if (form == null) {
            throw new ARException("Form does not exist on server: " + formName);
        }
        return form;
    }
}
