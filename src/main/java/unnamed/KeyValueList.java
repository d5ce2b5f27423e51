package unnamed;

import java.util.Vector;

/**
 * Stores pairs in two parallel lists, keys and values, filled together by addPair.
 */
public final class KeyValueList {
    public Vector keys;
    /* name of the list */
    public String name;
    public Vector values;

    public KeyValueList(String name) {
        this.name = name;
        this.keys = new Vector();
        this.values = new Vector();
    }

    public final int size() {
        return this.values.size();
    }

    public final void addPair(String key, String value) {
        // The key goes into keys and the value into values; getKey and getValue read them back
        // consistently.
        this.values.addElement(value);
        this.keys.addElement(key);
    }

    public final String getKey(int index) {
        return (String) this.keys.elementAt(index);
    }

    public final String getValue(int index) {
        return (String) this.values.elementAt(index);
    }

}
