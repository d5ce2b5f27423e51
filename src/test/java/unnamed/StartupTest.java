/*
 * Checks start-up, the main menu, exit and what survives a restart. Tests in this JVM share one
 * MIDlet started once and run in name order, so each leaves the menu as the next expects. startIn
 * launches SecondStart in a child JVM with its own user.home and file RMS and returns the lines it
 * printed under a prefix. c and e use it here, and PresenceTest and RosterTest use it to check
 * what a later start reads back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start-up, splash, main menu, help and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupTest {

    @BeforeClass
    public static void start() throws Exception {
        Harness.start();
    }

    @Test
    public void a_startShowsTheSplashThenTheMenuWithTheFirstRunDialog() throws Exception {
        Harness.waitForDialog("Anda ingin login sekarang?");
        ScreenManager screens = ScreenManager.getInstance();
        // By the time the first-run dialog is up, the splash screen has been removed, MenuCanvas
        // has focus and the splash player is STARTED.
        assertEquals("MenuCanvas", screens.focusedName);
        assertFalse(screens.hasScreen("SplashCanvas"));
        assertEquals("Anda ingin login sekarang?", Harness.notice());
        assertEquals(Player.STARTED, MusicPlayer.getInstance().splashPlayer.getState());
    }

    @Test
    public void b_menuWalkToHelpAndItsNoticeClosedWithEitherSoftKeyLeavesTheMenuDrawn() throws Exception {
        Harness.answer("Anda ingin login sekarang?", false);
        final MainMenuCanvas menu = (MainMenuCanvas) ScreenManager.getInstance().getScreen("MenuCanvas");
        // Each '2' steps the selection once, giving Keluar, IM lain and Bantuan in turn. Waiting
        // for focused to go false lets the menu stop moving before selectedItem is read.
        for (String name : new String[] {"Keluar", "IM lain", "Bantuan"}) {
            Harness.key('2');
            Harness.waitFor("the menu to stop", () -> !menu.focused);
            assertEquals(name, menu.selectedItem.name);
        }
        // Bantuan opens the 'belum berfungsi' notice. It is closed once with each soft key, and
        // each time the menu must slide back until left is within 8 pixels of homeX.
        for (boolean leftSoftKey : new boolean[] {true, false}) {
            Harness.key('5');
            assertEquals("belum berfungsi", Harness.notice());
            Harness.answer("belum berfungsi", leftSoftKey);  // the menu slid off the right edge behind the notice
            assertNull(Harness.notice());
            Harness.waitFor("the menu slid back in", () -> menu.left < menu.homeX + 8);
        }
        assertEquals("MenuCanvas", ScreenManager.getInstance().focusedName);
    }

    /** A second start in a new JVM with MicroEmulator's file RMS under the same user.home as the first. */
    @Test
    public void c_secondStartReadsTheRmsTheFirstWrote() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        // The first start reads the theme XML, and the second finds the same values in RMS, so
        // only the xml or rms word differs. The rest is the first dialog's text, the first status
        // sprite's fields and frame, and the first smiley entry.
        String menu = "Anda ingin login sekarang? status makan /image/status/makan.png Makan 0 smiley :) /image/smiley/senyum.png";
        assertEquals("xml " + menu, startIn(home, "MENU "));
        assertEquals("rms " + menu, startIn(home, "MENU "));
    }

    /** The presence picked before exit (Jangan di ganggu) is the one a login after a new start announces. */
    @Test
    public void e_aLoginAfterANewStartAnnouncesThePresenceChosenBefore() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        // Arg '3' makes the first child pick status row 3 and exit. The second child only logs in,
        // and the peer must receive DND.
        startIn(home, "ROSTER ", "6289876543", "3");
        Harness.Peer budi = new Harness.Peer("6281234567", "rahasia");  // holds sari
        startIn(home, "ROSTER ", "6289876543");
        budi.expect("PRESENCE|6289876543@chatserver.example|DND|");
    }

    /** The lines the second start (args: a phone number to log in with) printed after prefix, without it. */
    static String startIn(File home, String prefix, String... args) throws Exception {
        // Runs this JVM's java binary and class path headless, with the stub hosts file and
        // user.home set to home. Merged stderr also carries SecondStart's stack traces into the
        // lines read below.
        Process p = new ProcessBuilder(Stream.concat(Stream.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-Djdk.net.hosts.file=stubs/hosts", "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"),
                SecondStart.class.getName()), Stream.of(args)).toArray(String[]::new)).redirectErrorStream(true).start();
        String result = null;
        try (BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            // Keeps only lines starting with prefix, with the prefix cut off and joined by
            // newlines, so 'ROSTER Kantor id Andika' becomes 'Kantor id Andika'. When no line
            // matches, result stays null.
            for (String line; (line = out.readLine()) != null;) {
                if (line.startsWith(prefix)) result = (result == null ? "" : result + "\n") + line.substring(prefix.length());
            }
        }
        // The output is read to its end first, so this wait normally returns at once. False after
        // 60 seconds fails the test.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return result;
    }

    /**
     * The MIDlet headless with file RMS (the later --rms wins over Headless's own "--rms memory"); prints the chat history and
     * the menu it starts with, and with a phone number in args the roster that number's login holds.
     */
    public static final class SecondStart {
        public static void main(String[] args) {
            try {
                org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--resizableDevice", "240", "320",
                        "org.d3s.main.YBMidlet"});
                // The MIDlet runs in this JVM on a 240x320 resizable device, and nothing is read
                // until its menu and first dialog are up.
                Harness.waitFor("the main menu and its first dialog", () -> ScreenManager.getInstance().hasScreen("MenuCanvas") && Harness.notice() != null);
                Hashtable<?, ?> saved = AppController.getInstance().chatHistoryMap;
                // Prints one HISTORY line per saved message: the contact id and the first line of
                // that message.
                for (Object jid : saved.keySet()) for (Object line : (Vector<?>) saved.get(jid)) System.out.println("HISTORY " + jid + " " + ((ChatMessage) line).lines[0]);
                FrameSequence status = (FrameSequence) SpriteRegistry.getInstance().sprites.elementAt(0);
                CsvIntPicker smiley = (CsvIntPicker) SpriteTags.getInstance().entries.elementAt(0);
                System.out.println("MENU " + (ThemeParser.getInstance().success ? "xml " : "rms ") + Harness.notice() + " status "
                        + status.key + " " + status.value + " " + status.suffix + " " + status.currentFrame() + " smiley " + smiley.key
                        + " " + smiley.label);
                if (args.length > 0) {
                    if (AppController.getInstance().enrollStatus >= 4) {  // enrolled, the number not kept: no to both start dialogs
                        Harness.answer("Nomor Anda", false);
                        Harness.answer("nomor lain", false);
                    } else {
                        Harness.answer("Anda ingin login sekarang?", false);
                    }
                    Harness.login(args[0]);
                    if (args.length > 1) {  // picks the status at that row and exits
                        PresenceTest.status(Integer.parseInt(args[1]), true);
                        Harness.mainMenu("Keluar");
                        Harness.answer("Keluar sekarang?", true);
                    } else {
                        Thread.sleep(2000);  // the presence goes out a second after the login
                    }
                    // Prints every member of every group as 'ROSTER group id displayName', the
                    // lines startIn collects under the ROSTER prefix.
                    for (int i = 0; i < RosterStore.getInstance().getGroupCount(); i++) {
                        MemberList group = RosterStore.getInstance().getGroup(i);
                        for (Object c : group.members) System.out.println("ROSTER " + group.title + " " + ((RosterContact) c).name + " " + ((RosterContact) c).getDisplayName());
                    }
                }
            } catch (Throwable t) {
                // Any failure is printed, not thrown, so System.exit still runs and the parent's
                // waitFor returns.
                t.printStackTrace();
            }
            System.exit(0);
        }
    }

    @Test
    public void d_exitAsksFirstAndWithAGatewaySessionOpenShowsTheLogOffList() throws Exception {
        final AppController app = AppController.getInstance();
        Harness.mainMenu("Keluar");
        // Answering no leaves no notice and keeps the menu focused.
        Harness.answer("Keluar sekarang?", false);
        assertNull(Harness.notice());
        assertEquals("MenuCanvas", ScreenManager.getInstance().focusedName);

        Harness.login("6281234567");
        // A second account is logged in through loginWith, and its protocol name showing in
        // session.outbox marks that session open. With it open, Keluar shows LogOffList instead of
        // asking straight away.
        ImAccount yahoo = new ImAccount();
        yahoo.name = "tono";
        yahoo.password = "rahasia";
        yahoo.protocol = "YAHOO";
        app.loginWith(yahoo);
        Harness.waitFor("the Yahoo session", () -> app.session.outbox.contains("YAHOO"));
        Harness.mainMenu("Keluar");
        Harness.waitForScreen("LogOffList");
        // '5' logs off the selected session once confirmed, and the emptied outbox shows it ended.
        Harness.key('5');
        Harness.answer("Anda ingin logout dari YAHOO", true);
        Harness.waitFor("the Yahoo logout", () -> app.session.outbox.isEmpty());
        Harness.waitForScreen("MenuCanvas");

        // The chat history list is not in RMS before exit. Confirming Keluar ends the MIDlet,
        // whose context then goes null, and the stored list reads '0|'.
        assertNull(RmsStore.getInstance().readString("mainSettings", "chatHistoryList", null));
        Harness.mainMenu("Keluar");
        Harness.answer("Keluar sekarang?", true);
        Harness.waitFor("the MIDlet to end", () -> org.microemu.MIDletBridge.getMIDletContext(app.midlet) == null);
        assertEquals("0|", RmsStore.getInstance().readString("mainSettings", "chatHistoryList", null));
    }
}
