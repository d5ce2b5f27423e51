package unnamed;

/**
 * A widget's record as read from its widget.xml and kept in "widgetPropList": the widget id, its
 * title, the hint shown for its main-menu entry, description, version line, icon path and
 * whether it is a main-menu service.
 */
public final class WidgetInfo {
    /**
     * Plain holder; unset fields stay null, and enabled stays false.
     */
    public String id;
    public String title;
    public String command;
    public String description;
    public String subtitle;
    public String iconPath;
    public boolean enabled;
}
