/*
 * A labelled icon that also carries an integer kind given at construction.
 */
package unnamed;

public final class KindedItem extends LabelledIcon {
	public int kind;

	public KindedItem(int kind, String label, Object icon, int appId) {
		super(label, icon, appId);
		this.kind = kind;
	}
	
}
