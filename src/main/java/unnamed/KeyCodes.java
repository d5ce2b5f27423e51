/*
 * Answers whether a key code belongs to one of two fixed sets, built by the lazily created
 * singleton. Lookups box the code and rely on Integer equality in Vector.contains.
 */
package unnamed;

import java.util.Vector;

public final class KeyCodes {
	
	private static Vector specialKeys;
	private static Vector altKeys;
	
	public KeyCodes () {
		// The sets are static but are rebuilt whenever a KeyCodes is constructed.
		specialKeys = new Vector();
		altKeys = new Vector();
        
        specialKeys.addElement(new Integer(-7));
        specialKeys.addElement(new Integer(-11));
        altKeys.addElement(new Integer(-6));  
        specialKeys.addElement(new Integer(-22));
        altKeys.addElement(new Integer(-21));
        specialKeys.addElement(new Integer(-20));
	}
	
	private static KeyCodes instance;
	
	public final static KeyCodes getInstance() {
		if (instance == null) {
			instance = new KeyCodes();
		}
		return instance;
	}
	
	public final boolean isSpecialKey(int kc) {
    	return specialKeys.contains(new Integer(kc));
	}
    
	public final boolean isAltKey(int kc) {
	    return altKeys.contains(new Integer(kc));
	}
}
