/*
 * Lazily creates one shared log, reached through getInstance, that keeps string entries in the
 * order they were added until clearEntries empties it.
 */
package unnamed;

import java.util.Vector;

 public final class DebugLog
{

	public static DebugLog instance;
	public Vector entries;

	public DebugLog()
	{
		this.entries = new Vector();
	}

	public static DebugLog getInstance()
	{
		if(instance == null)
			instance = new DebugLog();

		return instance;
	}

	public final void addEntry(String entry)
	{
		this.entries.addElement(entry);
	}

	public final void clearEntries()
	{
		this.entries.removeAllElements();	
	}
}
