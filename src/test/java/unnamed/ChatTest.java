package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Issue 14: one-to-one chat, chat history and history settings. The MIDlet is sari; Budi is a peer. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {
    static final String BUDI = "6281234567@chatserver.example", ANDI = "6285551234@chatserver.example";
    static Harness.Peer budi;

    @BeforeClass
    public static void start() throws Exception {
        Harness.start();
        budi = new Harness.Peer("6281234567", "rahasia");
        Harness.answer("login sekarang", false);
        Harness.login("6289876543");
    }

    static ChatHistory thread(String jid) {
        return MessageManager.getInstance().getThread(jid);
    }

    static String lastLine(ChatHistory t) {
        return t.getMessage(t.getMessageCount() - 1).recipients[0];
    }

    static Vector history(String jid) {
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
        assertTrue(RmsStore.getInstance().readString("mainSettings", "historySettingList", "").contains("chatHistory|true"));
        Harness.key(-7);

        Harness.shortcut('1');
        Harness.waitForScreen("RosterCanvas2");
        Harness.key('5');
        ChatView view = (ChatView) Harness.waitForScreen("ChatCanvas");
        Harness.key('5');
        view.inputBox.setString("halo budi");
        Harness.command(view.inputBox, "Kirim");
        budi.expect("SENDMSG|CHAT|6289876543@chatserver.example|halo budi|");
        Harness.key(-7);
        Harness.waitForScreen("RosterCanvas2");

        budi.send("SENDMSG|CHAT|6289876543@chatserver.example|apa kabar|");
        Harness.waitFor("budi's line", () -> history(BUDI).size() == 2);
        assertTrue(lastLine(thread(BUDI)).endsWith("apa kabar"));
        assertFalse(MessageManager.getInstance().isRead(BUDI));
        String[] ticker = (String[]) ScreenManager.getInstance().chatTickers.elementAt(0);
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
        assertEquals("unknown1234", roster.getItem(ANDI).displayName);
        assertFalse(MessageManager.getInstance().isRead(ANDI));
        andi.close();
    }

    @Test
    public void c_threadsSwitchAndClose() throws Exception {
        Harness.shortcut('7');
        ChatView view = (ChatView) Harness.waitForScreen("ChatCanvas");
        assertEquals(0, view.chatIndex);
        Harness.key('6');
        assertEquals(1, view.chatIndex);
        assertTrue(MessageManager.getInstance().isRead(ANDI));
        Harness.key('4');
        assertEquals(0, view.chatIndex);
        assertTrue(MessageManager.getInstance().isRead(BUDI));
        Harness.menu("close");
        assertNull(thread(BUDI));
        assertEquals(1, MessageManager.getInstance().getThreadCount());
        assertEquals("ChatCanvas", ScreenManager.getInstance().focusedName);
    }

    @Test
    public void d_savedChatsListShowsAndClears() throws Exception {
        // '*' then the right key: the shortcut for the saved-chat list
        Harness.shortcut(-4);
        ListScreen list = (ListScreen) Harness.waitForScreen("ChatHisList");
        assertEquals(2, list.itemCount());
        while (!list.itemAt(list.selectedIndex).tooltip.equals(BUDI)) Harness.key('8');
        Harness.key('5');
        Harness.waitForScreen("ChatCanvas");
        // the closed thread is open again with its saved lines
        assertEquals(2, thread(BUDI).getMessageCount());

        Harness.shortcut(-4);
        Harness.waitForScreen("ChatHisList");
        while (!list.itemAt(list.selectedIndex).tooltip.equals(ANDI)) Harness.key('8');
        Harness.menu("clear");
        Harness.answer("chat history", true);
        assertNull(history(ANDI));
        assertEquals(1, list.itemCount());
    }

    @Test
    public void e_exitSavesHistory() throws Exception {
        for (int i = 0; i < 6 && !ScreenManager.getInstance().focusedName.equals("MenuCanvas"); i++) Harness.key(-7);
        Harness.mainMenu("Keluar");
        Harness.answer("Keluar sekarang?", true);
        Harness.waitFor("the saved history", () -> !RmsStore.getInstance().readString("mainSettings", "chatHistoryList", "0|").equals("0|"));

        // a new start reads the record with loadChatHistory (given no open store, it opens its own)
        AppController app = AppController.getInstance();
        app.chatHistoryMap = null;
        Method load = AppController.class.getDeclaredMethod("loadChatHistory", RecordStore.class);
        load.setAccessible(true);
        load.invoke(app, (Object) null);
        Hashtable saved = app.chatHistoryMap;
        assertEquals(1, saved.size());
        Vector lines = (Vector) saved.get(BUDI);
        assertTrue(((ChatMessage) lines.elementAt(0)).recipients[0].endsWith("halo budi"));
        assertTrue(((ChatMessage) lines.elementAt(1)).recipients[0].endsWith("apa kabar"));
    }
}
