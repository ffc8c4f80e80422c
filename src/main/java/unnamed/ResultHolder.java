/*
 * Holds one parsed reply: a status string plus string, list and Tree values keyed by name, with
 * getters that turn absent keys into defaults.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultHolder {

    public String status = "";

    private Map<String, String> strings = new HashMap<>();

    private Map<String, List> lists = new HashMap<>();

    private Map<String, Tree> trees = new HashMap<>();

    public boolean hasString(String key) {
        return strings != null && strings.containsKey(key);
    }

    /**
     * Returns an empty string for a missing key or a stored null, so hasString is needed to tell
     * an absent key from an empty value.
     */
    public String getString(String key) {
        String result = "";
        if (strings != null) {
            result = strings.get(key);
            if (result == null) {
                result = "";
            }
        }
        return result;
    }

    public void putString(String key, String value) {
        if (strings != null) {
            strings.put(key, value);
        }
    }

    public List getList(String key) {
        List result = null;
        if (lists != null) {
            result = lists.get(key);
        }
        // A missing key yields Collections.emptyList(), which is immutable, while getTree returns
        // null for a missing key.
        return result != null ? result : Collections.emptyList();
    }

    public void putList(String key, List value) {
        if (lists != null) {
            lists.put(key, value);
        }
    }

    public Tree getTree(String key) {
        return trees != null ? trees.get(key) : null;
    }

    public void putTree(String key, Tree value) {
        if (trees != null) {
            trees.put(key, value);
        }
    }
}
