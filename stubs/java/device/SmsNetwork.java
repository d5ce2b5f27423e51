/*
 * Stand-in for the SMS network of a phone (WMA, JSR-120) under MicroEmulator, whose own sms://
 * connection (microemu-jsr-120) delivers nothing. Registered with MicroEmulator by
 * "--impl device.SmsNetwork": it takes over the sms:// scheme of Connector.open.
 * A message sent to sms://+<number>:<port> reaches the connection this emulator opened on
 * sms://:<port> when <number> is this device's own number (system property sms.ownNumber);
 * any other message is written to the console.
 */
package device;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import javax.microedition.io.Connection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public final class SmsNetwork extends ConnectorAdapter implements ImplementationInitialization {

    /** Open server connections of this emulator, by port ("50000" for sms://:50000). */
    static final Hashtable receivers = new Hashtable();

    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("sms", this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
        receivers.clear();
    }

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        return new SmsConnection(name);
    }

    /** The own number as set, e.g. "+6281234567890"; "" when unset. */
    static String ownNumber() {
        return System.getProperty("sms.ownNumber", "");
    }

    /**
     * True when number is this device's own number, in the same form or one in international
     * (+62812...) and the other in national form (0812...).
     */
    static boolean isOwnNumber(String number) {
        String own = digits(ownNumber());
        String other = digits(number);
        return own.length() > 0 && (own.equals(other) || national(own, other) || national(other, own));
    }

    /** True when local is a national number ("0812...") whose digits after the 0 end the other. */
    private static boolean national(String local, String international) {
        return local.length() > 1 && local.charAt(0) == '0' && international.endsWith(local.substring(1));
    }

    private static String digits(String number) {
        StringBuffer digits = new StringBuffer();
        for (int i = 0; i < number.length(); i++) {
            if (Character.isDigit(number.charAt(i))) {
                digits.append(number.charAt(i));
            }
        }
        return digits.toString();
    }
}
