package unnamed;

import java.util.Vector;

/**
 * Stores pairs in two parallel lists whose field names are swapped relative to their accessors.
 */
public final class KeyValueList {
    public Vector values;
    /* name of the list */
    public String name;
    public Vector keys;

    public KeyValueList(String name) {
        this.name = name;
        this.values = new Vector();
        this.keys = new Vector();
    }

    public final int size() {
        return this.keys.size();
    }

    public final void addPair(String key, String value) {
        // The key goes into values and the value into keys; getKey and getValue read them back
        // consistently.
        this.keys.addElement(value);
        this.values.addElement(key);
    }

    public final String getKey(int index) {
        return (String) this.values.elementAt(index);
    }

    public final String getValue(int index) {
        return (String) this.keys.elementAt(index);
    }

}
