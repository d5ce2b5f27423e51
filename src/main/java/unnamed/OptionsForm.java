package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Form made of titled panels (the settings and history screens): left and right move between the
 * panels, and the items of the panel shown are used like the items of a FormScreen.
 */
public final class OptionsForm extends FormScreen {

    public Vector panels = new Vector();
    public int panelIndex;

    public OptionsForm(int x, int y, int width, int height)
    {
        super(x, y, width, height);
        rootMenu = new NodeList(0, 0);
        currentMenu = rootMenu;
    }

    /**
     * Adds a panel under its title; the first panel added is the one shown.
     */
    public final void addItem(ItemPanel panel, String label)
    {
        panel.description = label;
        panels.addElement(panel);
        if (panels.size() == 1)
            showPanel(0);
    }

    /**
     * Makes the panel's items and title the form's own and restarts selection and scrolling at the
     * top, so no index from the previous panel carries over.
     */
    private void showPanel(int index)
    {
        ItemPanel panel = (ItemPanel) panels.elementAt(index);
        panelIndex = index;
        items = panel.items;
        formTitle = panel.description;
        selected = 0;
        firstVisible = 0;
        scrolltop = itemMargin + contentTop;
    }

    /**
     * FormScreen centres the form when it gets the focus; the rows of the panel shown are placed
     * again from that top.
     */
    public void onMenuKey()
    {
        super.onMenuKey();
        // Has to come before showPanel, which works out scrolltop from contentTop.
        contentTop = top;
        showPanel(panelIndex);
    }

    public void paintIfDirty(Graphics g)
    {
        super.paintIfDirty(g);
        if (inSubmenu)
            drawMenu(g, left, null);
    }

    /**
     * Steps to the panel before; does nothing on the first.
     */
    public void onFire()
    {
        if (panelIndex > 0)
            showPanel(panelIndex - 1);
    }

    /**
     * Steps to the panel after; does nothing on the last.
     */
    public void onUp()
    {
        if (panelIndex < panels.size() - 1)
            showPanel(panelIndex + 1);
    }

    public void onShow()
    {
        // Outside the submenu, a panel with no items ignores this key.
        if (inSubmenu)
            activateSelected();
        else if (items.size() > 0)
            super.onShow();
    }

    public void onHide()
    {
        if (inSubmenu)
            activateSelected();
        else
            openRoot();
    }

    public void onSelect()
    {
        if (inSubmenu)
            exitMenu();
        else
            super.onSelect();
    }

    public void onItemChosen(MenuItem item)
    {
        if (item.label.equals("close"))
            super.onSelect();
    }
}
