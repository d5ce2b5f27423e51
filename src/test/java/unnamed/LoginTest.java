package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Connect, log in, forgotten password, log out and other IM accounts: the client's own ChatClient
 * with the handlers AppController.init registers, against the gateway.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {
    /**
     * JUnit makes a new instance per test, so shared state is static; NAME_ASCENDING runs a_ to f_
     * in order, and each test starts from the screens and session the previous one left.
     */
    static AppController app;
    static ChatClient session;
    static RosterStore roster;
    static Harness.Peer sari;

    @BeforeClass
    public static void start() throws Exception {
        Harness.start();
        app = AppController.getInstance();
        session = ChatClient.getInstance();
        roster = RosterStore.getInstance();
        Harness.answer("Anda ingin login sekarang?", false);
        // an enrolled install, as init reads it from mainSettings (RMS starts empty in a test)
        app.enrollStatus = 4;
        // The forgotten-password flow confirms and texts this number.
        session.recoveryCode = "6281234567";
        app.customStatusMsg = "di kantor";
        // Sari is connected before any login so she receives budi's presence in b and e.
        sari = new Harness.Peer("6289876543", "rahasia");  // holds budi (6281234567) as a contact
    }

    /** On the login form (the password field focused): type it and press Login (or the button below it). */
    static void submit(String password, int downs) throws Exception {
        FormScreen login = (FormScreen) Harness.waitForScreen("LoginCanvas");
        if (password != null) {
            Harness.type(login, password);
        }
        for (int i = 0; i < downs; i++) {
            Harness.key('8');
        }
        Harness.key('5');
    }

    @Test
    public void a_forgottenPasswordAndFailedLoginsComeBackToTheForm() throws Exception {
        Harness.mainMenu("Login");
        Harness.answer("Nomor Anda 6281234567 ?", true);
        submit(null, 3);  // "Lupa password"
        Harness.dismiss("Password dikirim lewat SMS ke 6281234567");
        for (int attempt = 1; attempt <= 2; attempt++) {
            submit("salah", 1);  // "Login otomatis": ticked at the first attempt, unticked at the second
            Harness.key('8');
            Harness.key('5');
            Harness.dismiss("Login gagal");
            assertEquals(attempt, session.loginAttempts);
            // With the box ticked, the failed password is kept in mainSettings; unticked, the
            // stored password is cleared to "".
            assertEquals(attempt == 1 ? "salah" : "", RmsStore.getInstance().readString("mainSettings", "password", ""));
        }
        // Two downs from the password field is Login itself, so the tick box stays as the second
        // attempt left it. The form's rows are password, tick box (1), Login (2), Lupa password
        // (3).
        submit("salah", 2);  // the third failure asks the gateway for the password (D3S|PWRET)
        Harness.dismiss("Password dikirim lewat SMS ke 6281234567");
        // The third failure resets the failure count to 0 rather than leaving it at 3.
        assertEquals(0, session.loginAttempts);
        assertFalse(session.loggedIn);
    }

    /** Render loops of the canvas running now. */
    private static int renderLoops() {
        // Counts the threads that have MainCanvas.run on their stack.
        int loops = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(MainCanvas.class.getName()) && frame.getMethodName().equals("run")) loops++;
            }
        }
        return loops;
    }

    @Test
    public void b_loginThroughTheFormHoldsTheRoster() throws Exception {
        FormScreen login = (FormScreen) Harness.waitForScreen("LoginCanvas");
        // the number field takes no input: its box keeps the field fill, its grey text readable
        Image box = Image.createImage(200, 60);
        login.getItem(0).paint(0, 0, 200, box.getGraphics(), Theme.getInstance());
        int[] pixel = new int[1];
        // The pixel at x=180, one line height plus 8 down, lies inside the field's box. getRGB
        // returns alpha in the top byte, so only the low 24 bits are compared, e.g. 0xFF112233 &
        // 0xFFFFFF = 0x112233.
        box.getRGB(pixel, 0, 1, 180, login.getItem(0).lineHeight + 8, 1, 1);
        assertEquals(Theme.getInstance().getInt("TXTFLD_FILL_N"), pixel[0] & 0xFFFFFF);
        // fire opens the password's TextBox and Kembali right after it closes it: one render loop goes on
        app.mainCanvas.keyPressed('5');
        Harness.command(login.textbox, "Kembali");
        // Closing the TextBox must leave exactly one MainCanvas render loop. Two would mean the
        // canvas started a second loop on its return.
        Harness.waitFor("one render loop", () -> renderLoops() == 1);
        submit("rahasia", 2);
        // expect blocks until the presence arrives, so loggedIn and domain are checked only after
        // the login has finished.
        sari.expect("PRESENCE|6281234567@chatserver.example|AVAILABLE(di kantor)|");
        assertTrue(session.loggedIn);
        assertEquals("chatserver.example", session.domain);
        // the roster follows the login's answer, which the presence above follows
        Harness.waitFor("the roster", () -> Arrays.asList(roster.getGroupNames("6289876543@chatserver.example")).equals(Arrays.asList("Teman"))
                && "Andi".equals(roster.getItem("6285551234@chatserver.example").displayName));
        assertFalse(ScreenManager.getInstance().hasScreen("ProgressDialog"));
    }

    @Test
    public void c_otherImAccountAddedThroughItsFormLogsIn() throws Exception {
        Harness.mainMenu("IM lain");
        FormScreen add = (FormScreen) Harness.waitForScreen("AddOtherIMCanvas");
        Harness.type(add, "tono");
        Harness.key('8');
        Harness.type(add, "pw");
        Harness.key('8');
        Harness.key('8');
        Harness.key('5');  // Register (network yahoo)
        Harness.waitForScreen("OtherIMList");
        // The record holds the account count, then each account's user, password, network and an
        // empty field, each followed by '|'.
        assertEquals("1|tono|pw|yahoo||", new String(RmsStore.getInstance().readRecord("mainSettings", "IMList", true)));
        Harness.key('5');  // log in the selected account
        Harness.waitFor("YAHOO online", () -> session.outbox.contains("YAHOO") && roster.indexOfGroup("YAHOO") != -1);
        assertNotNull(roster.getItem("tono@yahoo.com"));
    }

    /** The list's menu: AddOIM opens the form and lists the new account; DelOIM keeps "IMList". */
    @Test
    public void d_otherImListMenuAddsAndDeletes() throws Exception {
        // The list left open by c closes on its own. Opening the main menu before that would act
        // on the old list.
        Harness.waitFor("the list closed", () -> !ScreenManager.getInstance().hasScreen("OtherIMList"));
        Harness.mainMenu("IM lain");
        Harness.waitForScreen("OtherIMList");
        Harness.key(-6);
        Harness.key('8');
        Harness.key('5');  // AddOIM
        FormScreen add = (FormScreen) Harness.waitForScreen("AddOtherIMCanvas");
        Harness.type(add, "rina");
        Harness.key('8');
        Harness.type(add, "pw");
        Harness.key('8');
        Harness.key('5');
        Harness.pick(add.optionlist, 1);  // Google
        Harness.key('8');
        Harness.key('5');
        ListScreen list = (ListScreen) Harness.waitForScreen("OtherIMList");
        assertEquals(2, list.itemCount());
        Harness.key('8');
        Harness.key(-6);
        Harness.key('5');  // LoginOIM, rina on google
        Harness.waitFor("GTALK online", () -> session.outbox.contains("GTALK"));

        Harness.waitFor("the list closed", () -> !ScreenManager.getInstance().hasScreen("OtherIMList"));
        Harness.mainMenu("IM lain");
        Harness.waitForScreen("OtherIMList");
        Harness.key(-6);
        // Three downs in the list's menu reach DelOIM. It acts on the selected row, tono, the
        // first row on reopening.
        for (int i = 0; i < 3; i++) {
            Harness.key('8');
        }
        Harness.key('5');  // DelOIM on tono
        assertEquals("1|rina|pw|google||", new String(RmsStore.getInstance().readRecord("mainSettings", "IMList", true)));
    }

    @Test
    public void e_keluarLogsOutOfOneNetworkThenOfAll() throws Exception {
        Harness.waitFor("the list closed", () -> !ScreenManager.getInstance().hasScreen("OtherIMList"));
        Harness.mainMenu("Keluar");
        Harness.waitForScreen("LogOffList");
        Harness.key('5');
        Harness.answer("Anda ingin logout dari YAHOO", true);
        Harness.waitFor("YAHOO off", () -> !session.outbox.contains("YAHOO") && roster.indexOfGroup("YAHOO") == -1);
        assertTrue(session.outbox.contains("GTALK"));

        Harness.waitFor("the list closed", () -> !ScreenManager.getInstance().hasScreen("LogOffList"));
        Harness.mainMenu("Keluar");
        Harness.waitForScreen("LogOffList");
        // The second row logs out of every network. The session drops, the outbox empties, and
        // sari sees OFFLINE.
        Harness.key('8');
        Harness.key('5');
        Harness.answer("Anda ingin logout dari YehBA*", true);
        Harness.dismiss("Koneksi terputus");
        Harness.waitFor("logged out", () -> !session.loggedIn && session.outbox.size() == 0);
        sari.expect("PRESENCE|6281234567@chatserver.example|OFFLINE|");
    }

    /** A login elsewhere closes this socket while the login's presence may wait to be written: the loss is shown and a new login goes through. */
    @Test
    public void f_aLoginElsewhereEndsTheConnectionAndTheNextLoginGoesThrough() throws Exception {
        Harness.login("6281234567");
        // The peer logs in with budi's own number, and the gateway ends the MIDlet's connection.
        // It is closed before the next login so that login is the only session for the number.
        Harness.Peer budi = new Harness.Peer("6281234567", "rahasia");
        Harness.dismiss("Koneksi terputus");
        assertFalse(session.connected);
        budi.close();
        Harness.login("6281234567");
    }
}
