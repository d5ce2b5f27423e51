/*
 * Tests that a theme pack pushed through the gateway console is added to the theme list, applied
 * and deleted, and that its smiley reaches the icon list and the text box. The tests run in name
 * order after one login in start and share the static app, so state carries over: the pack pushed
 * again at the end of test a is what supplies the ":D" icon that test b looks for.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A theme/smiley pack pushed by the gateway; the theme list, apply, delete; the icon list. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ThemeTest {
    static AppController app;

    @BeforeClass
    public static void start() throws Exception {
        Harness.start();
        app = AppController.getInstance();
        Harness.answer("Anda ingin login sekarang?", false);
        Harness.login("6281234567");
    }

    /** The console's "push 6281234567 <pack>" (Gateway.push is the console's own member). */
    static String push(String pack) throws Exception {
        // push is looked up by reflection and made accessible, so the console member's visibility
        // does not stop the call; its String result is passed back as is.
        java.lang.reflect.Method m = gateway.Gateway.class.getDeclaredMethod("push", String.class, String.class);
        m.setAccessible(true);
        return (String) m.invoke(Harness.gateway, "6281234567", pack);
    }

    /**
     * Returns the themeList index whose entry, a String array, has id as its first element, or -1
     * when no entry matches.
     */
    static int theme(String id) {
        for (int i = 0; i < app.themeList.size(); i++) {
            if (((String[]) app.themeList.elementAt(i))[0].equals(id)) return i;
        }
        return -1;
    }

    static boolean hasIcon(String symbol) {
        List icons = app.getIconList();
        for (int i = 0; i < icons.size(); i++) {
            if (icons.getString(i).equals(symbol)) return true;
        }
        return false;
    }

    @Test
    public void a_pushedPackIsAppliedAndDeleted() throws Exception {
        assertFalse(hasIcon(":D"));
        push("ceria");
        push("ceria"); // the same pack twice: one entry, deleted below
        // All three conditions must hold, so the wait also covers the second push: the icon is
        // present, no download is running and no progress dialog is left.
        Harness.waitFor("both pushes taken, the pack's smiley in the icon list", () -> hasIcon(":D") && !app.downloading
                && !ScreenManager.getInstance().hasScreen("ProgressDialog"));
        assertNotEquals(-1, theme("ceria"));

        Harness.mainMenu("Tema");
        ListScreen list = (ListScreen) Harness.waitForScreen("ThemeList");
        int at = theme("ceria");
        // The test assumes the screen's items are in the same order as themeList, so the themeList
        // index also finds the caption.
        assertEquals("Ceria", ((LabelledIcon) list.items.elementAt(at)).caption);
        while (list.selectedIndex < at) Harness.key('8');
        int before = Theme.getInstance().getInt("MENU_BOX_FILL");
        Harness.key(-6);
        Harness.key('5'); // Pilih
        assertEquals(0xFFF3C4, Theme.getInstance().getInt("MENU_BOX_FILL"));
        // If the pack's colour equalled the old one, the restore check below would prove nothing.
        assertNotEquals(before, 0xFFF3C4);
        assertTrue(Harness.notice().startsWith("Sebagian tema"));
        Harness.key('5');

        Harness.key(-6);
        // After -6, each '8' moves one option down from Pilih, so one press reaches Hapus.
        Harness.key('8');
        Harness.key('5'); // Hapus
        assertEquals(-1, theme("ceria"));
        assertEquals(before, Theme.getInstance().getInt("MENU_BOX_FILL"));
        assertEquals("default", RmsStore.getInstance().readString("mainSettings", "themeSelected", ""));
        Harness.key('5');

        Harness.key(-6);
        Harness.key('8');
        Harness.key('5'); // Hapus on "default"
        // Deleting "default" leaves it in the list at index 0.
        assertEquals(0, theme("default"));
        Harness.key(-7);
        push("ceria"); // while the main menu turns back in: it comes back after the download
        MainMenuCanvas menu = (MainMenuCanvas) Harness.waitForScreen("MenuCanvas");
        Harness.waitFor("the pack", () -> theme("ceria") != -1 && !ScreenManager.getInstance().hasScreen("ProgressDialog"));
        // The wait holds until the menu is no longer focused and its left edge is within 8 pixels
        // of homeX.
        Harness.waitFor("the main menu on the screen", () -> !menu.focused && menu.left < menu.homeX + 8);
    }

    @Test
    public void b_textBoxOffersTheIconsAndTagsTheSmiley() throws Exception {
        Harness.mainMenu("Tambahan");
        Harness.answer("Download Default Widgets?", false);
        Harness.key(-6);
        Harness.key('8');
        Harness.key('8');
        Harness.key('5'); // Tambah widget: a form with a text field
        FormScreen form = (FormScreen) Harness.waitForScreen("AddWidget");
        Harness.key('5');
        Harness.waitFor("the text box", () -> form.textbox != null);
        Harness.command(form.textbox, "Masukkan");
        Harness.waitFor("the icon list", () -> current() == form.iconlist);
        Harness.command(form.iconlist, "Kembali");
        Harness.waitFor("back from the icons to the text box", () -> current() == form.textbox);

        form.textbox.setString("Hai ");
        Harness.command(form.textbox, "Masukkan");
        Harness.waitFor("the icon list", () -> current() == form.iconlist);
        // This relies on the pack pushed at the end of test a. If ":D" is missing, the loop runs
        // past the end of the list and fails there.
        int at = 0;
        while (!form.iconlist.getString(at).equals(":D")) at++;
        Harness.pick(form.iconlist, at);
        Harness.waitFor("the picked icon in the text box", () -> current() == form.textbox);
        assertEquals("Hai :D", form.textbox.getString());
        Harness.command(form.textbox, "Ok");
        // tag is the index of the ":D" bucket's current screen in SpriteTags.entries; with tag 3,
        // the expected display text is "Hai  <S003} ".
        int tag = SpriteTags.getInstance().entries.indexOf(SpriteTags.getInstance().getBucket(":D").currentScreen());
        assertEquals("drawn as the smiley", "Hai  <S00" + tag + "} ", ((TextInputItem) form.getItem(0)).displayText);
    }

    static Object current() {
        // Returns whatever Displayable the midlet's Display shows now.
        return javax.microedition.lcdui.Display.getDisplay(app.midlet).getCurrent();
    }
}
