/*
 * Runs the first-run wizard against the gateway while System.out is copied into a buffer, so the
 * test can read the PIN the gateway "sends" as a text message. The wizard's steps follow
 * AppController.enrollStatus from 0 to 3, and 4 means enrolled. Tests run in name order on one
 * emulator. a enrolls a number, b enrolls another and checks that the first account's files are
 * cleared, and c makes the screen taller and opens the wizard again.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

/** First-run enrollment through the wizard, PIN path, against the gateway. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EnrollmentTest {
    /**
     * Written from the output stream below under its own lock, and polled by the PIN wait.
     */
    static final ByteArrayOutputStream console = new ByteArrayOutputStream();
    static AppController app;

    @BeforeClass
    public static void start() throws Exception {
        final PrintStream out = System.out;
        // Each byte goes both to the real console and to the buffer.
        System.setOut(new PrintStream(new OutputStream() {  // the gateway's "SMS" goes to its console
            public void write(int b) {
                out.write(b);
                synchronized (console) {
                    console.write(b);
                }
            }
        }, true));
        Harness.start();
        app = AppController.getInstance();
    }

    // ---- the wizard, also used by SmsEnrollmentTest ----

    /** Down past the last field of the wizard's step, then fire: the step is submitted. */
    static void next(int fields) throws Exception {
        // One down press per field moves past the last field of the step; fire then submits it.
        for (int i = 0; i < fields; i++) {
            Harness.key('8');
        }
        Harness.key('5');
    }

    static WizardForm wizard() {
        return (WizardForm) ScreenManager.getInstance().getScreen("EnrollmentCanvas");
    }

    /** Waits for enrollStatus and for the wizard to show that step (it takes the step's fields when it paints). */
    static void waitStep(final int status) throws Exception {
        // The step's fields are taken when the wizard paints, so text typed before items matches
        // that step's panel would go to the previous fields.
        Harness.waitFor("step " + (status + 1), () -> app.enrollStatus == status && wizard() != null
                && wizard().stepIndex == status && wizard().items == ((ItemPanel) wizard().steps.elementAt(status)).items);
    }

    @Test
    public void a_pinPathEnrollsAnAccountTheGatewayLogsIn() throws Exception {
        // Accepting the login prompt with no stored number opens the wizard at step 0.
        Harness.answer("Anda ingin login sekarang?", true);
        waitStep(0);
        Harness.type(wizard(), "6281300000002");
        next(1);
        waitStep(1);
        // The gateway's CHECKCON answer has set the domain by the time step 1 shows.
        assertEquals("chatserver.example", app.session.domain);

        next(1);  // method PIN
        Harness.dismiss("Jika tidak menerima PIN");
        Harness.dismiss("PIN dikirim lewat SMS ke 6281300000002");
        final Matcher sms = Pattern.compile("SMS ke 6281300000002: PIN Anda (\\d+)").matcher("");
        // The matcher is reset on the whole console text at each poll, until the PIN's digits are
        // found.
        Harness.waitFor("the PIN", () -> sms.reset(console.toString()).find());
        waitStep(2);

        Harness.type(wizard(), "0000");
        next(1);
        // A wrong PIN gives a notice and leaves enrollStatus at 2.
        Harness.dismiss("PIN salah");
        assertEquals("a wrong PIN stays on step 3", 2, app.enrollStatus);

        // group(1) holds the digits from the last successful find.
        Harness.type(wizard(), sms.group(1));
        next(1);
        waitStep(3);
        // Three downs go past the two password fields and the e-mail field, all empty.
        next(3);  // no password: the gateway refuses, and step 4 is drawn again to try once more
        Harness.dismiss("Password kosong");
        // The same wizard is shown again and stays active for another try.
        assertSame(wizard(), Harness.waitForScreen("EnrollmentCanvas"));
        assertTrue(wizard().active);
        // Two up presses go back to the first password field.
        Harness.key('2');
        Harness.key('2');
        Harness.type(wizard(), "kunci9");
        Harness.key('8');
        Harness.type(wizard(), "kunci9");
        Harness.key('8');
        Harness.type(wizard(), "baru@mail.example");
        next(1);
        Harness.waitForScreen("LoginCanvas");
        // Status 4 and the saved number mark the enrollment done; the peer login with the new
        // password shows the gateway took the account.
        assertEquals(4, app.enrollStatus);
        assertEquals("6281300000002", new String(RmsStore.getInstance().readRecord("mainSettings", "mobileNumber", true)));
        new Harness.Peer("6281300000002", "kunci9").close();
    }

    @Test
    public void b_anotherNumberClearsTheFormerAccountsFiles() throws Exception {
        // A file record planted under the current account; it must be gone once another number is
        // entered.
        RmsStore.getInstance().writeRecord("FileSystem", "avatar/0a1b", new byte[] {1}, 'I');
        // Closes the login form that a left open.
        Harness.key(-7);  // closes the login form
        Harness.mainMenu("Login");
        // Declining the stored number and accepting another reopens the wizard at step 0.
        Harness.answer("Nomor Anda 6281300000002 ?", false);
        Harness.answer("login dengan nomor lain?", true);
        waitStep(0);
        Harness.type(wizard(), "6281300000003");
        next(1);
        waitStep(1);
        assertNull(RmsStore.getInstance().readRecord("FileSystem", "avatar/0a1b", true));
        assertEquals("6281300000003", new String(RmsStore.getInstance().readRecord("mainSettings", "mobileNumber", true)));
    }

    @Test
    public void c_onATallerScreenTheWizardDrawsItsField() throws Exception {
        // the emulator's resizable window made taller: the wizard opens further down the screen
        ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, 240, 480));
        MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
        Harness.key(-7);  // closes the wizard
        Harness.mainMenu("Login");
        Harness.answer("Nomor Anda 6281300000003 ?", false);
        Harness.answer("login dengan nomor lain?", true);
        waitStep(0);
        final Item field = (Item) wizard().items.elementAt(0);
        // The number field counts as drawn once it is marked selected.
        Harness.waitFor("the number field drawn", () -> field.selected);
    }
}
