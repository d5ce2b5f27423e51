package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Widgets from the gateway (stubs/widgets/catatan): list, open, submit, service, add, delete. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WidgetTest {
    static AppController app;

    @BeforeClass
    public static void start() throws Exception {
        Harness.start();
        app = AppController.getInstance();
        Harness.answer("Anda ingin login sekarang?", false);
        Harness.login("6281234567");
    }

    static WidgetList list() {
        return (WidgetList) ScreenManager.getInstance().getScreen("WidgetListCanvas");
    }

    static String page() {
        // Null when no page is current, for example after the widget closes.
        CommandRouter r = CommandRouter.getInstance();
        return r.getCurrent() == null ? null : r.getCurrent().title;
    }

    /** The texts of the spans on the page shown. */
    static String shown() {
        // One line per element; an element without a value adds the text "null".
        StringBuffer b = new StringBuffer();
        PageCanvas p = (PageCanvas) ScreenManager.getInstance().getScreen("WidgetCanvas");
        for (int i = 0; i < p.elements.size(); i++) {
            b.append(((AttributeTable) p.elements.elementAt(i)).getValue("value")).append('\n');
        }
        return b.toString();
    }

    static void dismissNotices() throws Exception {
        while (Harness.notice() != null) Harness.key('5');
    }

    /** Main menu Tambahan, then the list's option menu at the given entry. */
    static void listMenu(int entry) throws Exception {
        // Option-menu entries used here: 0 Buka, 2 Tambah widget, 3 Jadikan servis, 4 Hapus.
        Harness.mainMenu("Tambahan");
        Harness.waitForScreen("WidgetListCanvas");
        Harness.key(-6);
        for (int i = 0; i < entry; i++) Harness.key('8');
        Harness.key('5');
    }

    /** The widget's canvas, and its first page, which the canvas's first paint shows. */
    static void waitForFirstPage() throws Exception {
        Harness.waitForScreen("WidgetCanvas");
        Harness.waitFor("the first page", () -> "utama".equals(page()));
    }

    static void closeWidget() throws Exception {
        Harness.key(-7);
        // Leaving asks for confirmation, and the canvas is removed only after yes.
        Harness.answer("Keluar Tambahan", true);
        Harness.waitFor("the widget closed", () -> !ScreenManager.getInstance().hasScreen("WidgetCanvas"));
    }

    @Test
    public void a_defaultWidgetIsListedOpensAndSubmits() throws Exception {
        Harness.mainMenu("Tambahan");
        Harness.waitForScreen("WidgetListCanvas");
        Harness.answer("Download Default Widgets?", true);
        // The download is asynchronous; the list is read only once it holds the one default
        // widget.
        Harness.waitFor("the widget listed", () -> list().items.size() == 1);
        WidgetInfo w = (WidgetInfo) list().items.elementAt(0);
        assertEquals("Catatan", w.title);
        assertEquals("Tulis catatan dan kirim ke server", w.description);
        assertNotNull("its icon", list().icons.elementAt(0));
        dismissNotices();

        Harness.key('5');
        waitForFirstPage();
        assertTrue(shown().contains("Catatan baru"));

        Harness.key('5'); // the form's first field, Judul
        CommandRouter r = CommandRouter.getInstance();
        // The text is set directly on the router's text box instead of being typed.
        r.textBox.setString("Susu coklat");
        Harness.command(r.textBox, "Ok");
        // Two steps down from Judul lead to Kirim.
        Harness.key('8');
        Harness.key('8');
        Harness.key('5'); // Kirim
        Harness.waitFor("the gateway's answer page", () -> "hasil".equals(page()));
        assertTrue(shown(), shown().contains("judul: Susu coklat"));
        closeWidget();
    }

    @Test
    public void b_serviceEntryAndBukaOpenTheWidget() throws Exception {
        listMenu(3); // Jadikan servis
        // Making it a service adds a main menu entry named catatan.
        assertTrue(((WidgetInfo) app.widgetInfos.elementAt(0)).enabled);
        Harness.key(-7);
        Harness.mainMenu("catatan");
        waitForFirstPage();
        closeWidget();

        listMenu(0); // Buka
        waitForFirstPage();
        closeWidget();
    }

    /** Waits for n more frames of the render thread. */
    private static void frames(int n) throws Exception {
        // The target is computed before waiting, so frames drawn during the wait count toward it.
        final int end = ScreenManager.getInstance().frameCount + n;
        Harness.waitFor(n + " frames", () -> ScreenManager.getInstance().frameCount >= end);
    }

    /**
     * The page uji (utama's right key): text before its first element, a submit button without ref
     * and a field below it, a list that is not there, an image by src, departure actions; its
     * onload puts the cursor on its first text.
     */
    @Test
    public void b2_testPageShowsEachPartInPlace() throws Exception {
        listMenu(0); // Buka
        waitForFirstPage();
        // The right key opens page uji.
        Harness.key('6');
        PageCanvas p = (PageCanvas) ScreenManager.getInstance().getScreen("WidgetCanvas");
        AttributeTable text = (AttributeTable) p.elements.elementAt(0);
        AttributeTable form = (AttributeTable) p.elements.elementAt(1);
        Harness.waitFor("the cursor on the text", () -> p.collidedObject == text);
        // Three frames give departure actions a chance to run before checking that none did.
        frames(3);
        assertNull("no departure from what the cursor never entered", Harness.notice());
        assertEquals("Apa kabar? Rapat", ((Vector) text.values.get("contentLines")).elementAt(0));
        assertFalse("the last line ends at 313 of 320", p.contentOverflows);

        Harness.key('5'); // the submit button, without a ref, has nothing to run
        Harness.key('8'); // the field below the submit button, inside the form
        frames(3);
        // The form's curry stays at 20 after the cursor moves inside it.
        assertEquals("the form keeps its place", "20", form.getValue("curry"));
        closeWidget();
        assertNull(page());
    }

    @Test
    public void c_failedDownloadLeavesInstalledWidgetWhole() throws Exception {
        listMenu(2); // Tambah widget
        FormScreen form = (FormScreen) Harness.waitForScreen("AddWidget");
        // A widget name that does not exist; the failure must leave the installed widget still
        // able to open.
        Harness.type(form, 0, "tidakada");
        Harness.key('8');
        Harness.key('5');
        Harness.waitFor("the failure", () -> Harness.notice() != null && Harness.notice().contains("tidak ditemukan"));
        dismissNotices();
        Harness.waitForScreen("WidgetListCanvas");
        Harness.key('5');
        waitForFirstPage();
        closeWidget();

        listMenu(4); // Hapus
        // Deleting removes the widget from the list and from both app collections, along with the
        // main menu service entry made in b.
        Harness.waitFor("the widget deleted", () -> list().items.size() == 0 && app.widgetInfos.size() == 0);
        assertEquals(0, app.widgetLists.size());
        assertEquals("catatan terhapus", Harness.notice());
        for (Object item : MainMenuCanvas.menuItems) assertNotEquals("its service entry", "catatan", ((MenuItem) item).name);
    }
}
