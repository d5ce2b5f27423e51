package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Issue 10: first-run enrollment through the wizard, PIN path, against the gateway. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EnrollmentTest {
    static final ByteArrayOutputStream console = new ByteArrayOutputStream();
    static AppController app;

    @BeforeClass
    public static void start() throws Exception {
        final PrintStream out = System.out;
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

    // ---- the user's hands, also used by SmsEnrollmentTest and LoginTest ----

    /** Fire on the focused field of form, type text into the TextBox it opens, and press its Ok. */
    static void type(FormScreen form, String text) throws Exception {
        Harness.key('5');
        TextBox box = form.textbox;
        box.setString(text);
        java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (java.util.Vector) commands.invoke(box)) {
            if (((Command) c).getLabel().equals("Ok")) {
                form.commandAction((Command) c, box);
            }
        }
    }

    /** Waits for the notice showing text and dismisses it with fire. */
    static void dismiss(final String text) throws Exception {
        Harness.waitFor("notice " + text, () -> Harness.notice() != null && Harness.notice().indexOf(text) != -1
                && app.mainCanvas.dialogVisible);
        Harness.key('5');
    }

    /** Main menu: down until the entry with this id is selected, then fire. */
    static void menu(int id) throws Exception {
        Harness.waitForScreen("MenuCanvas");
        final MainMenuCanvas m = (MainMenuCanvas) ScreenManager.getInstance().getScreen("MenuCanvas");
        for (int i = 0; i < 12 && m.selectedItem.row != id; i++) {
            Harness.waitFor("the menu at rest", () -> !m.focused);
            Harness.key('8');
        }
        Harness.waitFor("the menu at rest", () -> !m.focused);
        Harness.key('5');
    }

    /** Down past the last field of the wizard's step, then fire: the step is submitted. */
    static void next(int fields) throws Exception {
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
        Harness.waitFor("step " + (status + 1), () -> app.enrollStatus == status && wizard() != null
                && wizard().stepIndex == status && wizard().items == ((ItemPanel) wizard().steps.elementAt(status)).items);
    }

    @Test
    public void a_pinPathEnrollsAnAccountTheGatewayLogsIn() throws Exception {
        Harness.answer("Anda ingin login sekarang?", true);
        waitStep(0);
        type(wizard(), "6281300000002");
        next(1);
        waitStep(1);
        assertEquals("chatserver.example", app.session.domain);

        next(1);  // method PIN
        dismiss("Jika tidak menerima PIN");
        dismiss("PIN dikirim lewat SMS ke 6281300000002");
        final Matcher sms = Pattern.compile("SMS ke 6281300000002: PIN Anda (\\d+)").matcher("");
        Harness.waitFor("the PIN", () -> sms.reset(console.toString()).find());
        waitStep(2);

        type(wizard(), "0000");
        next(1);
        dismiss("PIN salah");
        assertEquals("a wrong PIN stays on step 3", 2, app.enrollStatus);

        type(wizard(), sms.group(1));
        next(1);
        waitStep(3);
        type(wizard(), "kunci9");
        Harness.key('8');
        type(wizard(), "kunci9");
        Harness.key('8');
        type(wizard(), "baru@mail.example");
        next(1);
        Harness.waitForScreen("LoginCanvas");
        assertEquals(4, app.enrollStatus);
        assertEquals("6281300000002", new String(RmsStore.getInstance().readRecord("mainSettings", "mobileNumber", true)));
        new Harness.Peer("6281300000002", "kunci9").close();
    }

    @Test
    public void b_anotherNumberClearsTheFormerAccountsFiles() throws Exception {
        RmsStore.getInstance().writeRecord("FileSystem", "avatar/0a1b", new byte[] {1}, 'I');
        Harness.key(-7);  // closes the login form
        menu(6);
        Harness.answer("Nomor Anda 6281300000002 ?", false);
        Harness.answer("login dengan nomor lain?", true);
        waitStep(0);
        type(wizard(), "6281300000003");
        next(1);
        waitStep(1);
        assertNull(RmsStore.getInstance().readRecord("FileSystem", "avatar/0a1b", true));
        assertEquals("6281300000003", new String(RmsStore.getInstance().readRecord("mainSettings", "mobileNumber", true)));
    }
}
