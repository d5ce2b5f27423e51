package unnamed;

import java.util.Vector;

/**
 * Clase que contiene una lista cuya variable "items" se encuentra en acceso
 * publico para ser accedida desde cualquier clase.
 * 
 */
public final class ItemList2 {

	/**
	 * Kept public so any class can read and change the list directly.
	 */
	public Vector items;

	public ItemList2() {
		items = new Vector();
	}
}
