package unnamed;

import java.util.Hashtable;

/**
 * Holds string attributes by name plus an error code, title and body; errorCode starts at -5000.
 */
public final class AttributeTable {
	public Hashtable values;

	public int errorCode;

	public String title;

	public String body;

	public AttributeTable() {
		errorCode = -5000;
		values = new Hashtable();
	}

	public final void setValue(final String name, final String value) {
		values.put(name, value);
	}

	public final void setText(final String name, final String value) {
		// Same as setValue.
		values.put(name, value);
	}

	public final String getValue(final String name) {
		return (String) values.get(name);
	}
}
