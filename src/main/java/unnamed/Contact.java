package unnamed;

/**
 * A list entry for invite lists. Its tooltip holds the roster contact's name.
 */
public final class Contact extends LabelledIcon {
    public Contact(String s, Object obj, int i) {
        super(s, obj, i);
    }

    public boolean selected2;
}
