/*
 * Turns a widget description given as XML bytes into a WidgetInfo and hands it to AppController
 * when the widget element closes. parseWidget runs XmlParser over the bytes, then walks its
 * events: start tags push names onto tagStack, end tags pop them, and text under a known tag fills
 * a WidgetInfo field. One shared instance reuses the same widgetInfo across calls, and reset drops
 * that instance so the next getInstance builds a new one.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class WidgetLoader {

    public static WidgetLoader instance;

    public Vector tagStack = new Vector();
    public String currentTag;
    public boolean parsing;
    public WidgetInfo widgetInfo = new WidgetInfo();
    public String widgetId;

    public static WidgetLoader getInstance() {
        if (instance == null) {
            instance = new WidgetLoader();
        }
        return instance;
    }

    public final void parseWidget(byte[] b, String id) throws NestedException, IOException {
        XmlParser parser = new XmlParser();
        parser.parse(new ByteArrayInputStream(b), null);

        // widgetId must be set before parseXml, because readText builds the icon path from it and
        // popTag passes it on.
        this.widgetId = id;
        widgetInfo.id = id;
        parseXml(parser);
    }

    private void parseXml(XmlParser parser) throws NestedException, IOException {
        parsing = true;
        int eventType = parser.eventType;
        // Walks events until end of document (1) or until parsing is cleared.
        while ((eventType != 1) && (parsing)) {
            switch (eventType) {
                case 3: // end tag
                    popTag();
                    break;
                case 1: // end of document
                default:
                    break;
                case 2: // start tag
                    Hashtable attributes = null;
                    int attributeCount = parser.getAttributeCount();
                    if (attributeCount > 0) {
                        attributes = new Hashtable();
                        for (int n = 0; n < attributeCount; n++) {
                            String name = parser.getAttributeName(n);
                            String value = parser.getAttributeValue(n);
                            attributes.put(name, value);
                        }
                    }
                    pushTag(parser);
                    break;
                case 4: // text
                    readText(parser);
                    break;
            }
            eventType = parser.next();
        }
    }

    private void pushTag(XmlParser parser) {
        currentTag = parser.getName();
        tagStack.addElement(currentTag);
    }

    private void popTag() {
        // The check runs before the pop, so currentTag still names the element that is closing.
        if (currentTag.equals("widget")) {
            AppController.getInstance().addWidgetInfo(widgetInfo, widgetId);
        }

        tagStack.removeElementAt(tagStack.size() - 1);
        if (tagStack.size() > 0) {
            // Text after a closed child is credited to the enclosing tag; once the stack is empty,
            // currentTag keeps the last popped name.
            currentTag = (String) tagStack.elementAt(tagStack.size() - 1);
        }
    }

    private void readText(XmlParser parser) {
        String val = parser.getText();
        if (val.trim().equals("\n")) {
            return;
        }
        // Text that is only whitespace, such as indentation between tags, is ignored.
        if (val.trim().length() == 0) {
            return;
        }

        if (currentTag.equals("name")) {
            widgetInfo.title = val;
        } else if (currentTag.equals("description")) {
            widgetInfo.description = val;
        } else if (currentTag.equals("author")) {
            widgetInfo.command = val;
        } else if (currentTag.equals("version")) {
            widgetInfo.subtitle = "Version: " + val;
        } else if (currentTag.equals("icon")) {
            // With id "clock" and text "icon.png", iconPath becomes "widgets/clock/icon.png"; the
            // stored text is not trimmed.
            widgetInfo.iconPath = "widgets/" + widgetId + "/" + val;
        }
    }

    public static void reset() {
        instance = null;
    }
}
