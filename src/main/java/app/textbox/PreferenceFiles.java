/*
 * Moves Android shared-preference data between XML files and the app's SharedPreferences.
 * loadPreferenceFiles parses each .xml file of a folder into PrefEntry lists keyed by file name:
 * resolveType picks a type label from the element tag, and readValue pulls out the raw value.
 * saveToPreferences takes such a map and, holding LOCK, replaces each named preferences file with
 * its entries. It then registers one shared change listener on every file it wrote. copyFolder and
 * copyFile copy the folder's other, non-XML files, and values read from XML stay strings or string
 * sets until saveToPreferences parses them by type label.
 */
package app.textbox;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ui.text.DialogButton;
import ui.text.GameEngine;

public class PreferenceFiles {

    /**
     * saveToPreferences holds this monitor for its whole clear-write-commit loop, so two of its
     * calls cannot interleave edits; it is public, so code elsewhere can synchronize on the same
     * object.
     */
    public static final Object LOCK = new Object();

    // Held strongly here because SharedPreferences keeps its listeners only weakly.
    private static final SharedPreferences.OnSharedPreferenceChangeListener PREF_CHANGE_LISTENER = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Result.log("onSharedPreferenceChanged detected in " + sharedPreferences + " key " + key, PreferenceFiles.class);
            // The dialog appears only when Flag.warnOnPrefChange is set and no dialog is already
            // open, so a run of changes does not stack dialogs; the log line above is written for
            // every change.
            if (Flag.warnOnPrefChange && !GameEngine.instance.isDialogOpen())
                GameEngine.instance.showDialog("WARNING", "change detected in shared_prefs: " + key, false, new DialogButton("ok"));
        }
    };

    /**
     * Streams src into dest in 4096-byte chunks; FileOutputStream creates or truncates dest, and
     * try-with-resources closes both streams even when a read or write throws, letting the
     * IOException reach the caller.
     */
    public static void copyFile(File src, File dest) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {

            byte[] buffer = new byte[4096];
            int length;

            // read returns -1 only at end of stream, and a short read writes just the length bytes
            // it filled.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        }
    }

    // Copies every file of the folder except the preference XML files.
    public static String copyFolder(String srcPath, String destPath) {
        // Reports the outcome as a return string rather than an exception: "success", or a message
        // for the first problem met.
        File src = new File(srcPath);
        File dest = new File(destPath);

        // A missing or non-directory source returns before anything is created at dest.
        if (!src.exists() || !src.isDirectory()) {
            return "Source folder does not exist: " + srcPath;
        }

        if (!dest.exists()) {
            if (!dest.mkdirs()) {
                return "Failed to create destination folder: " + destPath;
            }
        }
        // Only the direct entries of src are visited; the first copy that throws ends the loop,
        // and files copied so far stay in place.
        File[] files = src.listFiles();
        if (files != null) {
            for (File file : files) {

                // The suffix test is case-sensitive, so "A.XML" is copied, whereas
                // loadPreferenceFiles lower-cases names before matching.
                if (!file.getName().endsWith(".xml")) {
                    File destFile = new File(dest, file.getName());
                    try {
                        copyFile(file, destFile);
                    } catch (IOException e) {
                        return "Error copying file: " + file.getName() + " - " + e.getMessage();
                    }
                }
            }
        }

        return "success";
    }

    /**
     * Maps an element tag to the type label that saveToPreferences switches on: "set" becomes
     * "stringSet", and any unknown tag is treated as "string".
     */
    public static String resolveType(Element elem) {
        switch (elem.getTagName()) {
            case "int":
                return "int";
            case "float":
                return "float";
            case "boolean":
                return "boolean";
            case "long":
                return "long";
            case "string":
                return "string";
            case "set":
                return "stringSet";
            default:
                return "string";
        }
    }

    /**
     * getElementsByTagName matches string elements at any depth under elem; the HashSet drops
     * duplicate texts and keeps no order, e.g. two <string>a</string> children give {a}.
     */
    public static Set<String> readStringSet(Element elem) {
        Set<String> set = new HashSet<>();
        NodeList nl = elem.getElementsByTagName("string");
        for (int i = 0; i < nl.getLength(); i++) {
            set.add(nl.item(i).getTextContent());
        }
        return set;
    }

    /**
     * Returns the raw value without converting numbers or booleans. A set yields a Set<String>,
     * and a string keeps its value attribute or text untrimmed. Other types give the trimmed value
     * attribute, or the trimmed text when there is no such attribute, e.g. <int name="n" value=" 7
     * "/> gives the String "7".
     */
    public static Object readValue(Element elem, String type) {
        if ("stringSet".equals(type)) {
            return readStringSet(elem);
        }

        if ("string".equals(type)) {
            if (elem.hasAttribute("value")) {
                return elem.getAttribute("value");
            }
            return elem.getTextContent();
        }

        String raw = elem.hasAttribute("value") ? elem.getAttribute("value").trim() : elem.getTextContent().trim();

        if (raw.isEmpty()) {
            return "";
        }

        return raw;
    }

    /**
     * Builds a map from file name (extension kept) to entry list for the .xml files directly in
     * path; each list keeps the document order of the root's element children.
     */
    public static Map<String, List<PrefEntry>> loadPreferenceFiles(String path) {
        Map<String, List<PrefEntry>> resultMap = new HashMap<>();
        File folder = new File(path);

        // The filter lower-cases names, so "Prefs.XML" is loaded too.
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".xml"));
        // listFiles gives null when path is not a readable directory, which yields an empty map.
        if (files == null) return resultMap;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // Asks the parser to reject any document carrying a DOCTYPE declaration, so no DTD
                // or entity declarations are processed.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // not every parser supports this feature
            }
            // One builder is reused for every file in turn.
            DocumentBuilder db = dbf.newDocumentBuilder();

            for (File file : files) {
                // A parse or I/O failure jumps to the outer catch, which prints it and ends the
                // loop; files parsed before it stay in the map and later ones are absent.
                Document doc = db.parse(file);
                doc.getDocumentElement().normalize();

                List<PrefEntry> entryList = new ArrayList<>();
                NodeList nodes = doc.getDocumentElement().getChildNodes();

                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    // Whitespace text and comment nodes between entries are skipped.
                    if (node.getNodeType() != Node.ELEMENT_NODE) continue;

                    Element elem = (Element) node;
                    String key = elem.getAttribute("name");
                    String type = resolveType(elem);
                    Object value = readValue(elem, type);

                    // getAttribute returns an empty string when name is absent, so unnamed
                    // elements are dropped here.
                    if (key != null && !key.isEmpty()) {
                        entryList.add(new PrefEntry(key, type, value));
                    }
                }

                resultMap.put(file.getName(), entryList);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultMap;
    }

    /**
     * Writes each file's entries to the SharedPreferences named by the file name without ".xml"
     * and returns a HashMap whose "status" is "success" or "fail". On success the map also carries
     * "fileNamesToCheckIntegrity", the names that received integrityId.
     */
    public static HashMap saveToPreferences(
            final Context context,
            Map<String, List<PreferenceFiles.PrefEntry>> updatedPrefs,
            String integrityId
    ) {
        List<String> fileNamesToCheckIntegrity = new ArrayList<>();
        List<SharedPreferences> listenerPrefs = new ArrayList<>();
        HashMap results = new HashMap();
        // Everything up to the last commit runs under LOCK; listener registration happens after
        // the lock is released.
        synchronized (LOCK) {
            for (var fileName : updatedPrefs.keySet()) {
                var entries = updatedPrefs.get(fileName);
                // A null list leaves that file untouched, whereas an empty list still reaches
                // clear below and empties the file.
                if (entries == null) {
                    Result.log("Warning: No data found for file: " + fileName, PreferenceFiles.class);
                    continue;
                }

                if (entries.isEmpty()) {
                    Result.log("Warning: File has no valid entries: " + fileName, PreferenceFiles.class);
                }

                // replace removes every ".xml" in the name, e.g. "settings.xml" gives "settings".
                var fileNameNoExtention = fileName.replace(".xml", "");
                SharedPreferences prefs = context.getSharedPreferences(fileNameNoExtention, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                Result.log("sharedPreferences " + prefs + " fileName " + fileNameNoExtention, PreferenceFiles.class);
                listenerPrefs.add(prefs);

                // Clearing makes the committed file hold only the keys written below, dropping any
                // it had before.
                editor.clear();

                for (var entry : entries) {
                    var key = entry.getKey();
                    var type = entry.getType();
                    var value = entry.getValue();
                    // Values already of the target type are stored directly, while strings from
                    // readValue are parsed, e.g. "42" with type "int" stores 42.
                    switch (type) {
                        case "int"://note:  xml sharedPrefs   value="someInt"
                            if (value instanceof Number) {
                                editor.putInt(key, ((Number) value).intValue());
                            } else {
                                editor.putInt(key, Integer.parseInt(value.toString()));
                            }
                            break;
                        case "long":
                            if (value instanceof Number) {
                                editor.putLong(key, ((Number) value).longValue());
                            } else {
                                editor.putLong(key, Long.parseLong(value.toString()));
                            }
                            break;
                        case "float":
                            if (value instanceof Number) {
                                editor.putFloat(key, ((Number) value).floatValue());
                            } else {
                                editor.putFloat(key, Float.parseFloat(value.toString()));
                            }
                            break;
                        case "boolean":                  //    value="true"
                            if (value instanceof Boolean) {
                                editor.putBoolean(key, (Boolean) value);
                            } else {
                                // Boolean.parseBoolean gives true only for "true" in any letter
                                // case; any other text stores false.
                                editor.putBoolean(key, Boolean.parseBoolean(value.toString()));
                            }
                            break;
                        case "stringSet":               // <set name="mySet"><string>someVal</string></set>
                            // A value that is not a Set is stored as a one-element set of its
                            // string form.
                            Set<String> set = (value instanceof Set)
                                    ? (Set<String>) value
                                    : Collections.singleton(value.toString());
                            editor.putStringSet(key, set);
                            break;
                        case "string"://                value="someString"
                        default:
                            // Unknown type labels also end up here, and a null value is stored as
                            // an empty string.
                            editor.putString(key, value != null ? value.toString() : "");
                            break;
                    }
                }

                if (integrityId != null) {
                    // Written after the entries, so it overwrites any entry that uses the same
                    // key.
                    editor.putString("integrityCheckID", integrityId);
                    fileNamesToCheckIntegrity.add(fileNameNoExtention);
                }
                // commit writes synchronously and reports success. On failure the method returns
                // at once: files committed earlier keep their new data, later files are not
                // touched and no listener is registered.
                if (!editor.commit()) {
                    Result.log("Failed to save SharedPreferences for file: " + fileNameNoExtention, PreferenceFiles.class);
                    results.put("status", "fail");
                    return results;
                }
                Result.log("Successfully saved SharedPreferences for file: " + fileNameNoExtention, PreferenceFiles.class);
            }
        }
        // Registering only after all commits keeps the writes just made from reaching the listener
        // on files not registered before.
        for (int i = 0; i < listenerPrefs.size(); i++) {
            listenerPrefs.get(i).registerOnSharedPreferenceChangeListener(PREF_CHANGE_LISTENER);
        }
        results.put("status", "success");
        results.put("fileNamesToCheckIntegrity", fileNamesToCheckIntegrity);
        return results;
    }

    /**
     * One preference as read from XML: its name, a type label from resolveType, and a value that
     * loadPreferenceFiles leaves as a String or Set<String> and saveToPreferences converts by
     * type.
     */
    public static class PrefEntry {
        public String key;
        public String type;
        public Object value;

        public PrefEntry(String key, String type, Object value) {
            this.key = key;
            this.type = type;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getType() {
            return type;
        }

        public Object getValue() {
            return value;
        }

        @Override
        public String toString() {
            // Only key and type are quoted; value prints with its own toString, so a set shows in
            // brackets.
            return "{ key: \"" + key + "\", type: \"" + type + "\", value: " + value + " }";
        }
    }
}
