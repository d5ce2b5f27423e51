package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.TextField;

/**
 * Commands for manipulating the canvas widgets.
 */

public final class WidgetCommands {

    /**
     * Starts an animation on the specified div.
     */
    public static void startAnimation(String divId) {
        // The div's attribute table is looked up in the current page item; an unknown divId leaves
        // everything unchanged rather than failing.
        AttributeTable animation = null;

        if((animation = (AttributeTable)
            CommandRouter.getInstance().getCurrent().attributes.get(divId)) != null) {
            animation.values.put("animstate", "start");
        }
    }

    /**
     * Stops an animation on the specified div.
     */
    public static void stopAnimation(String divId) {
        AttributeTable animation = null;

        // Same lookup as startAnimation; only the "animstate" entry is overwritten, so other
        // animation attributes survive a stop.
        if((animation = (AttributeTable)
            CommandRouter.getInstance().getCurrent().attributes.get(divId)) != null) {
            animation.values.put("animstate", "stop");
        }
    }

    /**
     * Sends all of the values of the template for the specified div through the ChatClient
     * as a WIDGET|SUBMIT message. Values that start with "${" are resolved before sending.
     */
    public static void submitWidget(String divID) {
        System.out.println("here" + divID);
        AttributeTable template = null;

        if((template = MarkupUtil.findTemplate(divID)) != null) {
            int valueCount = template.values.size();
            // The message carries the entry count before the pairs, e.g. a template with two
            // values gives "WIDGET|SUBMIT|title|2|k1|v1|k2|v2|". The count is taken before
            // resolving, so it always matches the number of pairs appended.
            String sendString = "WIDGET|SUBMIT|" + CommandRouter.getInstance().title + "|" + valueCount + "|";
            Enumeration keys = template.values.keys();

            // An empty template sends nothing at all, not even the header.
            if(valueCount > 0) {
                while(keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    String value = (String) template.values.get(key);

                    // A "${" value is replaced only when both the template lookup and the
                    // resolution succeed; otherwise the raw "${...}" text is sent as is.
                    if(value.startsWith("${")) {
                        AttributeTable referenced = MarkupUtil.findTemplate(value);
                        String resolved = MarkupUtil.resolveValue(value, true);

                        if(resolved != null && referenced != null) {
                            // When resolution yields the referenced template's own title, the
                            // reference names a whole template, so its "value" entry is sent
                            // instead of the title.
                            if(resolved.equals(referenced.title)) {
                                value = referenced.getValue("value");
                            } else {
                                value = resolved;
                            }
                        }
                    }

                    // Keys and values are joined without escaping, so a "|" inside either would
                    // shift every later field for the receiver.
                    sendString += key + "|" + value + "|";
                }

                ChatClient.getInstance().send(sendString);
            }
        }
    }

    /**
     * Navigates to the next item in the specified form.
     */
    public static void nextFormObject(String divId) {
        ListItem current = CommandRouter.getInstance().getCurrent();
        AttributeTable div = null;

        // The current item's width field doubles as the form cursor; it stops at the last index,
        // so with three form objects it never goes past 2. An unknown divId or a missing
        // "formObjects" entry throws here.
        if(current.width < ((Vector) (div =
            (AttributeTable) current.attributes.get(divId)).values.get("formObjects")).size() - 1) {
            current.width++;
        }
    }

    /**
     * Activates the next item so that the user can manipulate it.
     */
    public static void activateFormObject(String divId) {
        ListItem current = CommandRouter.getInstance().getCurrent();
        AttributeTable div = null;

        div = (AttributeTable) current.attributes.get(divId);

        AttributeTable refModel = (AttributeTable) div.values.get("refModel");
        // Uses the cursor moved by nextFormObject and previousFormObject; a width outside the
        // "formObjects" range throws.
        AttributeTable formObject = (AttributeTable) ((Vector) div.values.get("formObjects")).elementAt(current.width);
        String type = formObject.body;

        // Depending upon the type of the item, we'll take some specific type of action.

        if(type.equals("submit")) {
            // This is a submit action - get the formREF, and run the actions
            String formRef = (String) formObject.values.get("ref1");
            // The "ref1" key of the form object names the entry in the div's "refModel" table that
            // holds the data for this control; a button without a ref has nothing to run.
            if (formRef == null) return;
            String formAction = (String) refModel.values.get(formRef);

            MarkupUtil.runActions(formAction);
        } else if(type.equals("input") || type.equals("secret")) {
            // This is a text input field - show a text box to get a new value, and store the
            // result in the location specified by the related object.
            String formRef = (String) formObject.values.get("ref1");
            String formText = (String) refModel.values.get(formRef);
            String formLabel = (String) formObject.values.get("value");
            int style = 0;

            // Only "secret" fields get the masked style; plain "input" fields pass 0.
            if(type.equals("secret")) {
                // Password input constraint.
                style = TextField.PASSWORD;
            }

            CommandRouter.getInstance().showTextBox(formLabel, formText, style, refModel, formRef);
        } else if(type.equals("checkbox")) {
            // The checkbox is very simple - either toggle from true to false or false to true.
            String formRef = (String) formObject.values.get("ref1");
            String formText = (String) refModel.values.get(formRef);

            // Anything other than the exact string "true", including a missing entry, counts as
            // unchecked, so the first toggle always sets "true".
            if(formText == null || !formText.equals("true")) {
                refModel.setText(formRef, "true");
            } else {
                refModel.setText(formRef, "false");
            }
        } else if(type.equals("select")) {
            // The select item takes its options from the templates listed in its itemset.

            try {
                String formRef = (String) formObject.values.get("ref1");
                String itemset = formObject.getValue("itemset");
                Vector items = MarkupUtil.parseListItems(itemset);

                Vector options = new Vector();

                int count = items.size();

                for(int v = 0; v < count; v++) {
                    String item = (String) items.elementAt(v);
                    // Each itemset entry is resolved to its template; entries with no template are
                    // still added, so the list keeps one element per item.
                    AttributeTable pick = MarkupUtil.findTemplate(item);

                    options.addElement(pick);
                }

                // Once we have all of the AttributeTables that are related to the items, we can push
                // them onto a list - the user can then select one ( which will assign the value specified
                // in it ), as appropriate.
                AppController.getInstance().showComboList("List", options, refModel, formRef);
            } catch (Exception e) {
                // Any failure while building the list is only printed, so the command returns
                // without showing a list.
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a widget canvas with the specified ID.
     */
    public static void openCanvas(String widget) {
        // The key must be set before loadElements, which builds the canvas for the current key.
        CommandRouter.getInstance().currentKey = widget;
        PageCanvas p = (PageCanvas) ScreenManager.getInstance().getScreen("WidgetCanvas");
        p.loadElements();
    }

    /**
     * Navigates to the previous form object in the widget.
     */
    public static void previousFormObject() {
        ListItem current = CommandRouter.getInstance().getCurrent();

        // Lower bound of the form cursor; it never goes below 0.
        if(current.width != 0) {
            current.width--;
        }
    }

    /**
     * Executes the actions specified within the user-selected content div item.
     */
    public static void activateContentItem(String key) {
        ListItem current = CommandRouter.getInstance().getCurrent();
        int position = current.height;
        AttributeTable div = (AttributeTable) current.attributes.get(key);
        Vector contentKeys = (Vector) div.values.get("contentDiv");
        // The item's height field is the content cursor; it indexes "contentDiv", whose entries
        // are template keys whose "action" is run.
        String condKey = (String) contentKeys.elementAt(position);
        AttributeTable table = MarkupUtil.findTemplate(condKey);
        String action = (String) table.values.get("action");

        MarkupUtil.runActions(action);
    }

    /**
     * Selects the previous item in a contentDiv element.
     */
    public static void previousContentItem() {
        ListItem current = CommandRouter.getInstance().getCurrent();

        if(current.height != 0) {
            current.height--;
        }
    }

    /**
     * Selects the next item in the contentDiv div.
     */
    public static void nextContentItem(String widget) {
        ListItem current = CommandRouter.getInstance().getCurrent();
        AttributeTable div = null;

        // Upper bound of the content cursor, mirroring nextFormObject: it stops at size minus one.
        if(current.height < ((Vector) (div =
                (AttributeTable) current.attributes.get(widget)).values.get("contentDiv")).size() - 1) {
            current.height++;
        }
    }

    /**
     * Enables the redrawing of the widget.
     */
    public static void enableRedraw() {
        ListItem current = CommandRouter.getInstance().getCurrent();

        current.expanded = true;
    }

    /**
     * Disables the redrawing of the widget.
     */
    public static void disableRedraw() {
        ListItem current = CommandRouter.getInstance().getCurrent();

        current.expanded = false;
    }

    /**
     * Displays an information message in the screen.
     */
    public static void logInfo(String message) {
        AppController.getInstance().showNotice("INFO", message, 0);
    }

    /**
     * Displays an advertising ticker.
     */
    public static void showAdTicker(String type, String text, String colour) {
        ScreenManager.getInstance().addTicker(type, "adTicker", text, colour, "");
    }

    /**
     * Scrolls the canvas up by one scroll step.
     */
    public static void scrollCanvasUp() {
        PageCanvas p = (PageCanvas) ScreenManager.getInstance().getScreen("WidgetCanvas");

        // The cursor moves first; once it would reach 0 or less, the page offset moves instead,
        // but only back toward 0, never above it.
        if((p.cursorY - p.scrollStep) > 0) {
            p.cursorY -= p.scrollStep;
        } else {
            if(p.yOffset < 0) {
                p.yOffset += p.scrollStep;
            }
        }
    }

    /**
     * Scrolls the canvas down by one scroll step.
     */
    public static void scrollCanvasDown() {
        PageCanvas p = (PageCanvas) ScreenManager.getInstance().getScreen("WidgetCanvas");

        // Past the cursor limit the page offset is lowered, and only when the content is taller
        // than the view.
        if((p.cursorY + p.scrollStep) < p.height) {
            p.cursorY += p.scrollStep;
        } else {
            System.out.println("HMMMM");
            if (p.contentOverflows) {
                System.out.println("AAAAAAA");
                p.yOffset -= p.scrollStep;
            }
        }
    }

    /**
     * Scrolls the canvas left by one horizontal scroll step.
     */
    public static void scrollCanvasLeft() {
        PageCanvas p = (PageCanvas) ScreenManager.getInstance().getScreen("WidgetCanvas");

        // Horizontal scrolling moves only the cursor; there is no horizontal page offset.
        if((p.cursorX - p.scrollStepX) > 0) {
            p.cursorX -= p.scrollStepX;
        }
    }

    /**
     * Scrolls the canvas right by one horizontal scroll step.
     */
    public static void scrollCanvasRight() {
        PageCanvas p = (PageCanvas) ScreenManager.getInstance().getScreen("WidgetCanvas");

        if((p.cursorX + p.scrollStepX) < p.width) {
            p.cursorX += p.scrollStepX;
        }
    }

    /**
     * Applies an assignment to a value within the current page.
     */
    public static void applyAssignment(String parm) {
        // The text before the first ":" is the key and the rest the value, so later colons stay in
        // the value; input without ":" is ignored.
        int offset = parm.indexOf(":");

        if(offset != -1) {
            String key = parm.substring(0, offset);
            String value = parm.substring(offset + 1);

            // A leading "=" marks an expression: "total:=x" stores the resolved x, while "total:x"
            // stores the literal "x".
            if(value.startsWith("=")) {
                value = MarkupUtil.resolveValue(value.substring(1), true);
            }

            MarkupUtil.setTemplateValue(key, value);

            ListItem current = CommandRouter.getInstance().getCurrent();
            // Marks the current page item visible after every assignment.
            current.visible = true;
        }
    }

    /**
     * Sets the position of the canvas based upon the user specified values as x:y, +x:+y, or -x:-y
     */
    public static void setCanvasPosition(String value) {
        int offset = value.indexOf(":");
        PageCanvas canvas = (PageCanvas) ScreenManager.getInstance().getScreen("WidgetCanvas");

        if(offset != -1) {
            String xValue = value.substring(0, offset);
            String yValue = value.substring(offset + 1);

            // A sign prefix makes the number relative, e.g. "+5:-3" moves right 5 and up 3, while
            // "5:3" sets both absolutely. Non-numeric parts throw NumberFormatException, and when
            // x is valid but y is not, x has already changed.
            if(xValue.startsWith("+") || xValue.startsWith("-")) {
                int xOffset = Integer.parseInt(xValue);

                canvas.cursorX += xOffset;
            } else {
                canvas.cursorX = Integer.parseInt(xValue);
            }

            if(yValue.startsWith("+") || yValue.startsWith("-")) {
                int yOffset = Integer.parseInt(yValue);

                canvas.cursorY += yOffset;
            } else {
                canvas.cursorY = Integer.parseInt(yValue);
            }
        }
    }

    /**
     * Compares one interface element with another and then executes the relevant action depending
     * upon the result of the comparison.
     */
    public static void branchOnCompare(String compare, String onEqual, String onNotEqual, String onGreater, String onLess) {
        int offset = compare.indexOf(":");

        if(offset != -1) {
            String param1 = compare.substring(0, offset);
            String param2 = compare.substring(offset + 1);
            String result1 = MarkupUtil.resolveValue(param1, true);
            String result2 = MarkupUtil.resolveValue(param2, true);
            // The comparison is lexical String.compareTo, so "10" sorts before "9".
            int compResult = result1.compareTo(result2);

            if(compResult == 0) {
                if(onEqual != null) {
                    MarkupUtil.runActions(onEqual);
                }
            } else {
                // onNotEqual runs before the greater or less action, so on inequality two action
                // lists can run in turn.
                if(onNotEqual != null) {
                    MarkupUtil.runActions(onNotEqual);
                }

                if(compResult < 0) {
                    if(onLess != null) {
                        MarkupUtil.runActions(onLess);
                    }
                } else if(compResult > 0) {
                    if(onGreater != null) {
                        MarkupUtil.runActions(onGreater);
                    }
                }
            }
        }
    }
}
