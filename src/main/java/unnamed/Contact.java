/*
 * A LabelledIcon with a checked flag; ChatScreen builds these as invite entries.
 */
package unnamed;

public final class Contact extends LabelledIcon {
    public Contact(String label, Object graphic, int index) {
        super(label, graphic, index);
    }

    public boolean checked;
}
