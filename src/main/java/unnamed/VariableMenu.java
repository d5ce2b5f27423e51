/*
 * Picks a variable from the controller's combo items and writes it as a ${title} placeholder into
 * the combo listener.
 */
package unnamed;

public final class VariableMenu extends ListScreen {
    public VariableMenu(int x, int y, int width, int height) {
        super(x, y, width, height);
        
    }

    public final void onShow() {
        if (inSubmenu) {
            activateSelected();
        } else {
            // Writes the placeholder under controller.imTitle, then closes and returns focus to
            // the previous screen.
            controller.comboListener.setText(
                    controller.imTitle,
                    "${" + ((AttributeTable) (controller.comboItems.elementAt(selectedIndex))).title + "}");
            close();
            app.focusLast();
        }
    }
}
