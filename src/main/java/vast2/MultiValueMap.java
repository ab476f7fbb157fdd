package vast2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps several values per key, in insertion order, with duplicates kept. Writers go through the
 * synchronized add; get reads without taking that lock.
 */
public class MultiValueMap {

    protected HashMap<String, List<String>> values = new HashMap<>();

    /**
     * Get the values
     *
     * @param key    the key to be retrieved
     * @return values, or a new empty list if the key is absent
     */

    public List<String> get(String key) {

        List<String> list = values.get(key);
        // An absent key yields a new list that is never stored, so adding to it leaves the map
        // unchanged.
        return (list != null)? list : new ArrayList<>();
    }

    /**
     * Add a value to the values of a key
     *
     * @param key    the key to be added
     * @param value   the value to be added
     */

    protected synchronized void add(String key, String value) {
        // The list is created on the first value for a key. Later values append to the same list.
        List<String> list = values.get(key);
        list = (list != null)? list : new ArrayList<>();
        list.add(value);
        values.put(key, list);
    }

    @Override
    public String toString() {
        return String.valueOf(values);
    }


}
