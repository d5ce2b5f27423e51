/*
 * Drives settings, shortcuts and the idle key lock through keys on a MIDlet that declined login at
 * start, then logs in for the gateway tests. Tests share the running MIDlet and run in name order:
 * e logs in, f leaves a second nick query open for g to answer, and g and h rely on the room lobby
 * joined before. app and screens hold the two singletons every test inspects.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/** The settings screen, key lock, '#' shortcuts, statistics, server query forms, sounds and vibration, tickers. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
    static AppController app;
    static ScreenManager screens;

    @BeforeClass
    public static void start() throws Exception {
        Harness.start();
        app = AppController.getInstance();
        screens = ScreenManager.getInstance();
        Harness.answer("Anda ingin login sekarang?", false);
    }

    @Test
    public void a_settingsOpenFromTheMenuMoveBetweenTheSixPanelsAndClose() throws Exception {
        Harness.mainMenu("Pengaturan");
        OptionsForm form = (OptionsForm) Harness.waitForScreen("SettingCanvas");
        List<String> titles = new ArrayList<String>();
        // The title is read before each '6'. The sixth press leaves the form on the last panel, so
        // the '4' below lands on Pengatur ikon, the fifth.
        for (int i = 0; i < 6; i++) {
            titles.add(form.formTitle);
            Harness.key('6');
        }
        assertEquals(Arrays.asList("Pengatur akun", "Pengatur suara", "Pengaturan lain", "Pengatur chat", "Pengatur ikon", "Pengatur status"),
                titles);
        Harness.key('4');
        assertEquals("Pengatur ikon", form.formTitle);
        // Key -6 opens the form's submenu, and '5' fires its selected item, which closes the
        // settings and returns focus to MenuCanvas.
        Harness.key(-6);
        assertTrue(form.inSubmenu);
        Harness.key('5');
        Harness.waitFor("the settings to close", () -> !screens.hasScreen("SettingCanvas"));
        assertEquals("MenuCanvas", screens.focusedName);
    }

    @Test
    public void b_hashOpensTheShortcutStripOfTheStackedScreens() throws Exception {
        // With only MenuCanvas stacked, '#' shows no strip. With SettingCanvas on top it opens
        // ShortCutCanvas, and '5' there focuses MenuCanvas and removes the strip.
        Harness.key('#');
        assertEquals("only one screen stacked", "MenuCanvas", screens.focusedName);
        Harness.mainMenu("Pengaturan");
        Harness.waitForScreen("SettingCanvas");
        Harness.key('#');
        assertEquals("ShortCutCanvas", screens.focusedName);
        Harness.key('5');
        assertEquals("MenuCanvas", screens.focusedName);
        assertFalse(screens.hasScreen("ShortCutCanvas"));
        Harness.key('#');
        // With two entries, the two '6' presses stop on the second and '4' returns to the first,
        // SettingCanvas, which '5' focuses.
        Harness.key('6');
        Harness.key('6');
        Harness.key('4');
        Harness.key('5');
        assertEquals("the first of [SettingCanvas, MenuCanvas]", "SettingCanvas", screens.focusedName);
        Harness.key(-7);
        assertEquals("MenuCanvas", screens.focusedName);
    }

    @Test
    public void d_keysLockAfterFiveIdleMinutesOnlyWithSystemLockAndUnlockWithStarAndLeftSoft() throws Exception {
        final MainCanvas canvas = app.mainCanvas;
        // Backdating focusTime by 300000 ms, five minutes, makes the screens look idle. With
        // active false nothing locks, and only after active is set does the lock come on.
        screens.focusTime = System.currentTimeMillis() - 300000;
        Thread.sleep(300);
        assertFalse(canvas.locked);

        screens.active = true;
        screens.focusTime = System.currentTimeMillis() - 300000;
        Harness.waitFor("the key lock", () -> canvas.locked);
        // While the keys are locked, '5' only shows the 'Tekan(*)' hint and opens nothing.
        // Pressing '*' and then key -7 unlocks.
        Harness.key('5');
        assertEquals("Tekan(*)", canvas.message);
        assertFalse(screens.hasScreen("SettingCanvas"));
        Harness.key('*');
        Harness.key(-7);
        assertFalse(canvas.locked);
        // Restoring active to false keeps the idle lock from firing in later tests.
        screens.active = false;
    }

    @Test
    public void e_starZeroShowsTheByteCountsOfTheGatewaySession() throws Exception {
        Harness.login("6285551234");
        Thread.sleep(1500); // the client flushes what it sends one second after the first send
        // Both counters are read after the flush, so both are positive. The '0' shortcut must show
        // them in KB using kb's formatting.
        int received = app.session.bytesReceived;
        int sent = app.session.bytesSent;
        assertTrue(received > 0 && sent > 0);
        Harness.shortcut('0');
        assertEquals("Received Bytes: " + kb(received) + " KB\nTransmitted Bytes: " + kb(sent) + " KB\nTotal Bytes: " + kb(received + sent) + " KB.",
                Harness.notice());
        Harness.key('5');
    }

    static String kb(int bytes) {
        // Writes bytes as thousands with three zero-padded decimals, without rounding: 1234 gives
        // '1.234' and 56 gives '0.056'.
        return String.format("%d.%03d", bytes / 1000, bytes % 1000);
    }

    /** The gateway asks a user with no nick for one when he joins a room (as the room list's enterRoom does). */
    @Test
    public void f_joinWithoutANickOpensTheQueryFormAndATakenNickIsAskedAgain() throws Exception {
        // Joining with no nick makes the gateway ask for one in a QueryForm whose item 0 is
        // labelled Nick. 'budi' is already taken, so a second form opens, labelled 'Nick sudah
        // dipakai', and stays open for g.
        app.session.joinChat("lobby");
        FormScreen query = (FormScreen) Harness.waitForScreen("QueryForm");
        assertEquals("Nick", query.getItem(0).name);
        Harness.type(query, "budi");
        Harness.key('8');
        Harness.key('5');
        Harness.waitFor("the second query", () -> screens.hasScreen("QueryForm")
                && ((FormScreen) screens.getScreen("QueryForm")).getItem(0).name.startsWith("Nick sudah dipakai"));
    }

    @Test
    public void g_theQueryFormAnswerSetsTheNickTheGatewayConfirms() throws Exception {
        Harness.type((FormScreen) Harness.waitForScreen("QueryForm"), "andi");
        Harness.key('8');
        Harness.key('5');
        // The gateway's CHAT|CURALIAS reply sets selfName. The nick is also saved in RMS under
        // mainSettings alias, and another member joining lobby sees it in his JOIN frame.
        Harness.waitFor("CHAT|CURALIAS", () -> "andi".equals(app.session.selfName));
        assertFalse(screens.hasScreen("QueryForm"));
        assertEquals("andi", RmsStore.getInstance().readString("mainSettings", "alias", ""));
        Harness.Peer budi = new Harness.Peer("6281234567", "rahasia");
        budi.send("CHAT|JOIN|lobby||");
        budi.expect("CHAT|JOIN|lobby|andi|");
        budi.close();
    }

    @Test
    public void h_aRoomMessageFromAnotherMemberPlaysTheMessageTone() throws Exception {
        Harness.Peer budi = new Harness.Peer("6281234567", "rahasia");
        budi.send("CHAT|JOIN|lobby||");
        budi.expect("CHAT|JOIN|lobby|budi|");
        // No Player exists before the room message, so a non-null player in STARTED state proves
        // this message started the tone.
        assertNull(MusicPlayer.getInstance().player);
        budi.send("CHAT|SENDMSG|lobby|halo semua|");
        Harness.waitFor("the message tone", () -> MusicPlayer.getInstance().player != null
                && MusicPlayer.getInstance().player.getState() == Player.STARTED);
        budi.close();
    }

    /** MicroEmulator's device ignores vibrate; the calls the MIDlet makes are recorded on the device interface. */
    @Test
    public void i_aPrivateMessageVibratesAndShowsTheChatTicker() throws Exception {
        Field field = DeviceFactory.class.getDeclaredField("device");
        field.setAccessible(true);
        final Device device = DeviceFactory.getDevice();
        final List<Object> vibrations = new ArrayList<Object>();
        // Swaps DeviceFactory's private static device for a proxy that records each vibrate
        // argument and passes every call on to the real device. The finally block puts the
        // original back.
        field.set(null, Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class}, (proxy, method, args) -> {
            if (method.getName().equals("vibrate")) vibrations.add(args[0]);
            return method.invoke(device, args);
        }));
        try {
            Harness.Peer budi = new Harness.Peer("6281234567", "rahasia");
            budi.send("SENDMSG|CHAT|6285551234@chatserver.example|hai andi|");
            Harness.waitFor("the chat ticker", () -> screens.chatTickers.size() == 1);
            // A private message to the logged-in number vibrates once with 1500 and adds one chat
            // ticker holding the sender's name, two hex values and a 1.
            assertEquals(Arrays.asList(1500), vibrations);
            assertEquals("[Budi, 0xFF0000, 0x00FF00, 1]", Arrays.toString((String[]) screens.chatTickers.elementAt(0)));
            budi.close();
        } finally {
            field.set(null, device);
        }
    }
}
