/*
 * Drives the running MIDlet through its status list and custom-status form, and checks through a
 * connected peer the PRESENCE frames the gateway forwards. Tests run in name order and share
 * state: a saves the custom status that b, c and d reuse, d adds and deletes a second one, and e
 * starts a child JVM that reads the file RMS left under the temporary user.home set in start.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.RosterTest.ME;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Presence, the custom status list and keyword status icons. The MIDlet is sari
 * (6289876543); the peer is budi, who holds her.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PresenceTest {
    static final String BUDI = "6281234567@chatserver.example";
    static Harness.Peer budi;
    static File home;

    /** MicroEmulator's file RMS under a new user.home, for the next start in e. */
    @BeforeClass
    public static void start() throws Exception {
        home = Files.createTempDirectory("home").toFile();
        // Setting user.home before Harness.start puts the file RMS in the temporary directory,
        // which e later hands to StartupTest.startIn so the child JVM reads the same records.
        System.setProperty("user.home", home.getPath());
        Harness.start("--rms", "file");
        Harness.answer("login sekarang", false);
        Harness.login("6289876543");
        // The peer connects after login, and the wait below holds setup until his presence has
        // reached the MIDlet as the first status ticker, so every test begins with him online.
        budi = new Harness.Peer("6281234567", "rahasia");
        // a contact coming online is announced by the "Online" banner (statusTicker).
        Harness.waitFor("budi's online banner", () -> ScreenManager.getInstance().statusTickers.size() > 0
                && "Budi".equals(((String[]) ScreenManager.getInstance().statusTickers.elementAt(0))[0]));
    }

    /** Main menu Status, then the row at index with fire. */
    static StatusListScreen status(int index, boolean fire) throws Exception {
        Harness.mainMenu("Status");
        final StatusListScreen s = (StatusListScreen) Harness.waitForScreen("StatusCanvas");
        Harness.waitFor("the list painted", () -> s.itemCount > 0);
        while (s.selectedIndex < index) Harness.key('8');
        if (fire) Harness.key('5');
        return s;
    }

    /** CUSTOMSTAT: presence picked from the combo's list, the text typed, then Ganti. */
    static void customStatus(int presenceIndex, String text) throws Exception {
        FormScreen f = (FormScreen) Harness.waitForScreen("CUSTOMSTAT");
        // Field 0 is the presence combo: pressing it opens optionlist, from which presenceIndex is
        // picked. Field 1 takes the text, and item 2 is the Ganti button.
        Harness.press(f, 0);
        Harness.pick(f.optionlist, presenceIndex);
        Harness.type(f, 1, text);
        Harness.press(f, 2);
    }

    @Test
    public void a_customStatusReachesTheContact() throws Exception {
        // Row 5 opens the CUSTOMSTAT form. Option 2 with 'makan siang' must go out as AWAY(makan
        // siang) and leave presence 3 with that text stored.
        status(5, true);
        customStatus(2, "makan siang");
        assertEquals("PRESENCE|" + ME + "|AWAY(makan siang)|1|", budi.expect("PRESENCE|" + ME + "|AWAY"));
        assertEquals(3, AppController.getInstance().presence);
        assertEquals("makan siang", AppController.getInstance().customStatusMsg);
    }

    @Test
    public void b_keywordStatusDrawnWithItsIcon() throws Exception {
        StatusListScreen s = status(0, false);
        // Saved custom statuses follow the fixed rows, so the one saved in a is item 6. Its icon
        // is the sprite for the keyword 'makan' found in its text.
        KindedItem custom = (KindedItem) s.statusItems.elementAt(6);
        assertEquals("makan siang", custom.caption);
        assertSame(ImageCache.getInstance().getSprite("/image/status/makan.png"), custom.graphic);
        Harness.key(-7);
        budi.send("PRESENCE|AVAILABLE(makan dulu)|");
        Harness.waitFor("budi's status", () -> "makan dulu".equals(RosterStore.getInstance().getItem(BUDI).rawId));
        // The peer's status 'makan dulu' shares the keyword, so looking up a sprite by his status
        // returns the very same image object.
        assertSame(custom.graphic, SpriteRegistry.getInstance().findSpriteByName(RosterStore.getInstance().getItem(BUDI).rawId));
    }

    @Test
    public void c_invisibleThenASavedCustomStatus() throws Exception {
        // Row 4 announces OFFLINE to the peer. Row 6 then re-sends the saved custom status with
        // its AWAY presence and its text.
        status(4, true);
        assertEquals("PRESENCE|" + ME + "|OFFLINE|1|", budi.expect("PRESENCE|" + ME + "|OFFLINE"));
        status(6, true);
        assertEquals("PRESENCE|" + ME + "|AWAY(makan siang)|1|", budi.expect("PRESENCE|" + ME + "|AWAY"));
    }

    @Test
    public void d_deleteTheSecondCustomStatus() throws Exception {
        status(0, false);
        Harness.menu("CustomStatus");
        customStatus(0, "rapat");
        budi.expect("PRESENCE|" + ME + "|AVAILABLE(rapat)|");
        // After 'rapat' is added the list holds two entries, and row 7 is the second. Deleting it
        // leaves only the entry stored as 3|makan siang, so the screen is back to seven rows.
        assertEquals(2, AppController.getInstance().customStatusList.size());
        status(7, false);
        Harness.menu("DelStatus");
        assertEquals("[3|makan siang]", AppController.getInstance().customStatusList.toString());
        Harness.key(-7);
        assertEquals(7, status(0, false).statusItems.size());
    }

    @Test
    public void e_theNextStartReadsACustomStatusWithABar() throws Exception {
        Harness.key(-7);
        status(0, false);
        Harness.menu("CustomStatus");
        customStatus(0, "rapat | kantor");
        budi.expect("PRESENCE|" + ME + "|AVAILABLE(rapat / kantor)|");  // the gateway passes a '|' in a status on as '/'
        status(6, true);  // the next start's login announces this one
        budi.expect("PRESENCE|" + ME + "|AWAY(makan siang)|");
        // The child JVM reads this run's RMS from home, logs in and picks row 7. That row holds
        // 'rapat | kantor' only if the entry with the bar was read back intact.
        StartupTest.startIn(home, "ROSTER ", "6289876543", "7");
        budi.expect("PRESENCE|" + ME + "|AVAILABLE(rapat / kantor)|");
    }
}
