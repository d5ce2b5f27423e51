/*
 * Answers the first notice queued in the app's pendingNotices, where each entry is a string array
 * whose second element gives the notice type, the first an id and the fourth a text handed to the
 * controller. onHide and onSelect pass two-button answers to the controller as onMenuAction or
 * onMenuTextAction and then dismiss the notice, while other notices are closed through onShow,
 * which dismisses and refreshes; the remaining input hooks do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SettingsScreen extends MenuScreen {

    public AppController controller = AppController.getInstance();

    public SettingsScreen(int left, int top, int width, int height) {
        super(left, top, width, height);
    }

    public final void paintIfDirty(Graphics g) {
    }

    public final void onFire() {
    }

    public final void onUp() {
    }

    public final void onDown() {
    }

    public final void onClear() {
    }

    public final void onShow() {
        this.app.dismissNotice();
        this.controller.refreshScreen();
    }

    public final void onHide() {
        // Unlike onSelect, this reads the queue head without checking its size, so it needs at
        // least one pending notice.
        String[] parts = (String[]) this.app.pendingNotices.elementAt(0);
        if (hasAnswer(parts))
            this.controller.onMenuAction(Integer.parseInt(parts[0]), parts[3]);
        else {
            this.onShow();
            return;
        }
        this.app.dismissNotice();
    }

    public final void onSelect() {
        if (this.app.pendingNotices.size() > 0) {
            String[] parts = (String[]) this.app.pendingNotices.elementAt(0);
            if (hasAnswer(parts))
                this.controller.onMenuTextAction(Integer.parseInt(parts[0]), parts[3]);
            else {
                this.onShow();
                return;
            }
        }

        this.app.dismissNotice();
    }

    /**
     * Only a two-button dialog (type 1 or 2, as MainCanvas draws it) carries a numeric id to
     * answer; an info notice keeps its title there, and a soft key closes it as fire does.
     */
    private static boolean hasAnswer(String[] parts) {
        return parts[1].equals("1") || parts[1].equals("2");
    }

    public final void onMenuClosed() {
    }

    public final void onLeft() {
    }

    public final void onRight() {
    }

    public final void onMenuKey() {
    }

    public final void onBack() {
    }

    public final void onKey(int keyCode) {
    }

    public final void onItemChosen(MenuItem item) {
    }

}
