/*
 * JUnit runs the tests in name order against one login, and each test leans on the threads and
 * saved history left by the ones before it. start points user.home at a new temporary folder
 * before MicroEmulator starts with its file RMS. The settings and history saved there can then be
 * read by a second start in e. Peers send gateway lines, and the maps and screens are checked
 * through the MIDlet's singletons.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One-to-one chat, chat history and history settings. The MIDlet is sari; Budi is a peer. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {
    /**
     * Full ids of the two peers; they are also the keys of threads and of saved history.
     */
    static final String BUDI = "6281234567@chatserver.example", ANDI = "6285551234@chatserver.example";
    static Harness.Peer budi;
    static File home;

    /** MicroEmulator's file RMS under a new user.home, for the next start in e. */
    @BeforeClass
    public static void start() throws Exception {
        home = Files.createTempDirectory("home").toFile();
        // Set before the emulator starts, so the file RMS is created in the new folder.
        System.setProperty("user.home", home.getPath());
        Harness.start("--rms", "file");
        budi = new Harness.Peer("6281234567", "rahasia");
        // The login prompt is declined, and the helper then logs in with the number.
        Harness.answer("login sekarang", false);
        Harness.login("6289876543");
    }

    static ChatHistory thread(String jid) {
        return MessageManager.getInstance().getThread(jid);
    }

    static String lastLine(ChatHistory t) {
        return t.getMessage(t.getMessageCount() - 1).lines[0];
    }

    static Vector history(String jid) {
        // The saved lines for one id, or null when nothing is saved for it.
        return (Vector) AppController.getInstance().chatHistoryMap.get(jid);
    }

    @Test
    public void a_chatWithBudi() throws Exception {
        // history on: *8 -> "Sisa chat" panel -> tick "Simpan sisa chat" -> Simpan
        Harness.shortcut('8');
        Harness.waitForScreen("HistoryCanvas");
        Harness.key('6');
        Harness.key('5');
        Harness.key('8');
        Harness.key('5');
        assertTrue(AppController.getInstance().chatHistoryEnabled);
        // Turning history on is also written to the "historySettingList" setting.
        assertTrue(RmsStore.getInstance().readString("mainSettings", "historySettingList", "").contains("chatHistory|true"));
        Harness.key(-7);

        Harness.shortcut('1');
        Harness.waitForScreen("RosterCanvas2");
        // Fire on the first roster row opens the chat, which the expect below shows to be with the
        // first peer.
        Harness.key('5');
        ChatView view = (ChatView) Harness.waitForScreen("ChatCanvas");
        Harness.key('5');
        // The text holds '|', the protocol's field separator, and the peer still gets it whole; e
        // shows it is saved whole as well.
        view.inputBox.setString("halo | budi");
        Harness.command(view.inputBox, "Kirim");
        budi.expect("SENDMSG|CHAT|6289876543@chatserver.example|halo | budi|");
        Harness.key(-7);
        Harness.waitForScreen("RosterCanvas2");

        budi.send("SENDMSG|CHAT|6289876543@chatserver.example|apa kabar|");
        // Two saved lines: the one sent above and the peer's reply, which ChatHandler saves
        // because history is on.
        Harness.waitFor("budi's line", () -> history(BUDI).size() == 2);
        assertTrue(lastLine(thread(BUDI)).endsWith("apa kabar"));
        // A line that arrives while the roster is shown leaves the thread unread.
        assertFalse(MessageManager.getInstance().isRead(BUDI));
        String[] ticker = (String[]) ScreenManager.getInstance().chatTickers.elementAt(0);
        // The first chat ticker carries the sender's display name first and "1" in its fourth
        // field.
        assertEquals("Budi", ticker[0]);
        assertEquals("1", ticker[3]);
    }

    @Test
    public void b_unknownSenderLandsInLainnya() throws Exception {
        Harness.Peer andi = new Harness.Peer("6285551234", "rahasia");
        andi.send("SENDMSG|CHAT|6289876543@chatserver.example|siapa ini|");
        // the first line of a sender not yet in the roster is kept like any other
        Harness.waitFor("andi's line kept", () -> history(ANDI) != null);
        assertEquals(1, thread(ANDI).getMessageCount());
        RosterStore roster = RosterStore.getInstance();
        assertTrue(roster.getGroupByName("Lainnya").members.contains(roster.getItem(ANDI)));
        // It is put in "Lainnya" under a made-up name ending in the id's last four digits
        // (6285551234 gives unknown1234).
        assertEquals("unknown1234", roster.getItem(ANDI).displayName);
        assertFalse(MessageManager.getInstance().isRead(ANDI));
        andi.close();
    }

    @Test
    public void c_threadsSwitchAndClose() throws Exception {
        Harness.shortcut('7');
        ChatView view = (ChatView) Harness.waitForScreen("ChatCanvas");
        // Thread 0 is the first peer's and thread 1 the one added in b. Moving to a thread marks
        // it read.
        assertEquals(0, view.chatIndex);
        Harness.key('6');
        assertEquals(1, view.chatIndex);
        assertTrue(MessageManager.getInstance().isRead(ANDI));
        Harness.key('4');
        assertEquals(0, view.chatIndex);
        assertTrue(MessageManager.getInstance().isRead(BUDI));
        Harness.menu("close");
        // Closing removes only the thread shown; the other stays open, and the chat screen keeps
        // the focus.
        assertNull(thread(BUDI));
        assertEquals(1, MessageManager.getInstance().getThreadCount());
        assertEquals("ChatCanvas", ScreenManager.getInstance().focusedName);
    }

    @Test
    public void d_savedChatsListShowsAndClears() throws Exception {
        // '*' then the right key: the shortcut for the saved-chat list
        Harness.shortcut(-4);
        ListScreen list = (ListScreen) Harness.waitForScreen("ChatHisList");
        // The closed thread's history is still saved, so both ids are listed.
        assertEquals(2, list.itemCount());
        while (!list.itemAt(list.selectedIndex).tooltip.equals(BUDI)) Harness.key('8');
        Harness.key('5');
        Harness.waitForScreen("ChatCanvas");
        // the closed thread is open again with its saved lines
        assertEquals(2, thread(BUDI).getMessageCount());

        // a removed contact's saved chat is still listed, under its id
        RosterTest.manage("Lainnya", ANDI, "contactDel");
        Harness.answer("Hapus", true);
        Harness.shortcut('6');  // the 6 key as the right key
        Harness.waitForScreen("ChatHisList");
        while (!list.itemAt(list.selectedIndex).tooltip.equals(ANDI)) Harness.key('8');
        // With no contact left, the caption is the bare id.
        assertEquals(ANDI, list.itemAt(list.selectedIndex).caption);
        Harness.menu("clear");
        Harness.answer("chat history", true);
        // Clearing removes the saved lines from the map and the entry from the list.
        assertNull(history(ANDI));
        assertEquals(1, list.itemCount());
    }

    @Test
    public void e_exitSavesHistoryAndTheNextStartReadsIt() throws Exception {
        // Backs out at most six times, until the main menu has the focus.
        for (int i = 0; i < 6 && !ScreenManager.getInstance().focusedName.equals("MenuCanvas"); i++) Harness.key(-7);
        Harness.mainMenu("Keluar");
        Harness.answer("Keluar sekarang?", true);
        // The default "0|" is what readString gives when the record is absent, so the wait ends
        // once history has been written on exit.
        Harness.waitFor("the saved history", () -> !RmsStore.getInstance().readString("mainSettings", "chatHistoryList", "0|").equals("0|"));
        // A second start in the same home prints each saved line after "HISTORY ". The MIDlet's
        // own line shows as nick and colon and the peer's in angle brackets, with '|' kept.
        assertEquals(BUDI + " sari: halo | budi\n" + BUDI + " <Budi> apa kabar", StartupTest.startIn(home, "HISTORY "));
    }
}
