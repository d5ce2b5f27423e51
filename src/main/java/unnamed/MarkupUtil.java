/*
 * Helpers for a markup-driven widget UI whose elements are AttributeTable entries kept in
 * CommandRouter's cache by id. "${id.field}" references are resolved against that cache, and
 * "?{pointerx}"/"?{pointery}" against the WidgetCanvas cursor. Class templates copy their
 * attributes onto elements. "#[...]" list attributes are split into items. Comma-separated action
 * lists are dispatched to WidgetCommands according to each element's "method" attribute. No state
 * is held here; every call reads the singletons afresh.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class MarkupUtil
{
  /**
   * A value that does not start with "${" or "?{" is returned as is, and null stays null. The
   * prefix test runs before trim, so leading spaces disable resolution. After trimming, the
   * two-character prefix and the last character are stripped, which assumes the closing brace is
   * at the end.
   */
  public static String resolveValue(String value, boolean recurse)
  {
    if (value == null)
      return value;
    String result;
    if (value.startsWith("?{"))
    {
      result = "";
      value = value.trim();
      // For example, "?{pointerx}" gives "pointerx". Unknown names, or no registered canvas, yield
      // "".
      String substring = value.substring(2, value.length() - 1);
      PageCanvas canvas = (PageCanvas)ScreenManager.getInstance().getScreen("WidgetCanvas");
      if (substring.equals("pointerx"))
      {
        if (canvas != null)
        {
          result = String.valueOf(canvas.cursorX);
        }
      }
      else if (substring.equals("pointery"))
      {
        if (canvas != null)
        {
          result = String.valueOf(canvas.cursorY);
        }

      }
      return result;
    }
    if (!(value.startsWith("${")))
      return value;
    value = value.trim();
    String id = value.substring(2, value.length() - 1);
    String field = "";
    int dotIndex;
    // Only the first dot splits, so "${a.b.c}" gives id "a" and field "b.c".
    if ((dotIndex = id.indexOf(".")) != -1)
    {
      field = id.substring(dotIndex + 1).trim();
      id = id.substring(0, dotIndex);
    }
    // Without a cached element or a matching attribute, the bare id is returned; for example,
    // "${user.name}" falls back to "user".
    result = id;
    AttributeTable element;
    if ((element = (AttributeTable)CommandRouter.getInstance().cache.get(id)) != null)
    {
      // A "string" element referenced without a field reads its "value" attribute.
      if ((element.body.equals("string")) && (field.length() == 0))
      {
        field = "value";
      }
      String resolved = (String)element.values.get(field);

      if (resolved != null)
      {
        result = resolved;
        if (recurse)
        {
          // With recurse, a value that is itself a reference is resolved again, following a chain
          // until a plain value is reached.
          result = resolveValue(result, recurse);
        }
      }

    }

    return result;
  }

  /**
   * Only the first character is dropped, and only for inputs longer than six characters. For
   * example, "#FF8800" becomes "FF8800", which parses to 16746496.
   */
  public static int parseHexColor(String color)
  {
    String colorHex = color;
    if (color.length() > 6)
      colorHex = color.substring(1);
    return Integer.parseInt(colorHex, 16);
  }

  /**
   * Every attribute of the class template, including its own "class" key, is copied with setValue,
   * overwriting same-named attributes on the element.
   */
  public static void applyClassAttributes(AttributeTable element)
  {
    String elementClass;
    if ((elementClass = (String)element.values.get("class")) == null)
      return;
    AttributeTable classElement;
    if ((classElement = findTemplate(elementClass)) != null)
    {
      Enumeration keys = classElement.values.keys();
      while (keys.hasMoreElements())
      {
        String key;
        element.setValue(key = (String)keys.nextElement(), (String)classElement.values.get(key));
      }
    }
  }

  /**
   * Performs the same copy, gated on the element having a "class" key.
   */
  public static void applyClassAttributesIfSet(AttributeTable element)
  {
    boolean containsKey;
    if (!(containsKey = element.values.containsKey("class")))
      return;
    String elementClass = (String)element.values.get("class");
    AttributeTable classElement;
    if ((classElement = findTemplate(elementClass)) != null)
    {
      Enumeration keys = classElement.values.keys();
      while (keys.hasMoreElements())
      {
        String key;
        element.setValue(key = (String)keys.nextElement(), (String)classElement.values.get(key));
      }
    }
  }

  /**
   * The id is resolved recursively before lookup. For example, "${btn}" on a cached non-string
   * element resolves to "btn", which is then found in the cache.
   */
  public static AttributeTable findTemplate(String templateId)
  {
    AttributeTable element = null;
    String resolvedId = MarkupUtil.resolveValue(templateId, true);
    if (CommandRouter.getInstance().cache.containsKey(resolvedId))
    {
      element = (AttributeTable)CommandRouter.getInstance().cache.get(resolvedId);
    }
    return element;
  }

  // Splits text into plain segments and markup tokens such as ${...}; a space inside braces also ends a token.
  public static Vector splitTokens(String input, boolean keepMarkup)
  {
    Vector tokens = new Vector();

    StringBuffer buffer = new StringBuffer(input);
    int length = buffer.length();

    // tokenStart marks the current markup prefix character; segmentStart marks where unconsumed
    // plain text begins.
    int tokenStart = 0;
    int segmentStart = 0;
    boolean insideBraces = false;
    boolean insideMarkup = false;
    // Markup starts at '!', '#', '$' or '?' and only counts when '{' follows it. Each token is
    // preceded by the plain text before it, except that with keepMarkup a closing '}' adds only
    // the token. The remaining tail is always added last, possibly empty.
    for (int i = 0; i != length; i++)
    {
      switch (buffer.charAt(i))
      {
        case ' ':
          if (insideBraces)
          {
            int tokenEnd = i;
            char[] chars = new char[tokenEnd - tokenStart];
            buffer.getChars(tokenStart, tokenEnd, chars, 0);
            String token = new String(chars);
            tokens.addElement(input.substring(segmentStart, tokenStart));
            tokens.addElement(token);
            segmentStart = tokenEnd;
            insideBraces = false;
          }
          break;
        case '!':
        case '#':
        case '$':
        case '?':
          if (!insideBraces)
          {
            insideMarkup = true;
            tokenStart = i;
          }
          break;
        case '{':
          if ((insideMarkup) && (tokenStart == i - 1))
          {
            insideMarkup = false;
            insideBraces = true;
          }
          break;
        case '}':
          if (insideBraces)
          {
            // For example, "Hi ${name} there" gives ["Hi ", "${name}", " there"], or ["${name}", "
            // there"] with keepMarkup.
            int tokenEnd = i + 1;
            char[] chars = new char[tokenEnd - tokenStart];
            buffer.getChars(tokenStart, tokenEnd, chars, 0);
            String token = new String(chars);
            if (!keepMarkup)
            {
              tokens.addElement(input.substring(segmentStart, tokenStart));
            }
            tokens.addElement(token);
            segmentStart = tokenEnd;
            insideBraces = false;
          }
          break;
      }
    }
    tokens.addElement(input.substring(segmentStart));
    return tokens;
  }

  public static Vector getListItems(String listKey)
  {
    Vector items = new Vector();
    // A key that is not a "${" reference returns null rather than an empty list.
    if (!(listKey.startsWith("${")))
      return null;
    AttributeTable element;
    String itemsValue;
    // A list key with no cached element gives an empty list.
    if (((element = findTemplate(listKey)) != null) && ((itemsValue = (String)element.values.get("listitems")) != null) && (itemsValue.startsWith("#[")))
    {
      itemsValue = itemsValue.substring(2);
      // keepMarkup drops plain text between items. For example, "${a}${b}]" splits into ["${a}",
      // "${b}", "]"].
      items = splitTokens(itemsValue, true);
    }
    if (items.size() > 0)
    {
      // The final element is always the trailing text after the last item, such as "]", so it is
      // removed.
      items.removeElementAt(items.size() - 1);
    }
    return items;
  }

  public static Vector parseListItems(String listKey)
  {
    AttributeTable element;
    if ((element = findTemplate(listKey)) == null)
      return null;
    // Only elements whose body is "list" are parsed.
    if (!(element.body.equals("list")))
      return null;
    String itemsValue;
    if (!(itemsValue = element.getValue("listitems")).startsWith("#["))
      return null;
    // For example, "#[a, b ,c]" becomes "a, b ,c" and then ["a", "b", "c"]. Empty pieces between
    // commas stay as "", while a blank tail is dropped.
    itemsValue = itemsValue.substring(2, itemsValue.length() - 1);
    Vector items = new Vector();
    int commaIndex;
    while ((commaIndex = itemsValue.indexOf(",")) != -1)
    {
      items.addElement(itemsValue.substring(0, commaIndex).trim());
      itemsValue = itemsValue.substring(commaIndex + 1);
    }

    if (itemsValue.trim().length() > 0)
    {
      items.addElement(itemsValue.trim());
    }
    return items;
  }

  public static void runActions(String actionList)
  {
    Vector actions = new Vector();

    int offset = 0;
    int commaIndex;
    // The split is on every comma, so a comma inside an action's parentheses also splits it.
    while ((commaIndex = actionList.indexOf(",", offset)) != -1)
    {
      actions.addElement(actionList.substring(offset, commaIndex).trim());
      offset = commaIndex + 1;
    }

    actions.addElement(actionList.substring(offset).trim());

    int size = actions.size();

    for (int i = 0; i < size; i++)
    {
      String action;
      if ((action = (String)actions.elementAt(i)) == null)
        continue;
      if (!(action.startsWith("${")))
        continue;
      String targetItem = null;
      int openParen = action.indexOf("(");
      int closeParen = action.indexOf(")");
      // For example, "${go(home)}" looks up element "${go}" with target "home". A parenthesised
      // target overrides the element's "doaction" attribute.
      if ((openParen != -1) && (closeParen != -1))
      {
        targetItem = action.substring(openParen + 1, closeParen);
        action = action.substring(0, openParen) + "}";
      }

      AttributeTable element;
      if ((element = findTemplate(action)) == null)
        continue;
      String method = (String)element.values.get("method");
      String targetId = targetItem != null ? targetItem : (String)element.values.get("doaction");

      // Elements without a "method" attribute are skipped.
      if (method == null)
        continue;
      // Methods that match none of these names are ignored.
      if (method.equals("startanim"))
      {
        WidgetCommands.startAnimation(targetId);
      }
      else if (method.equals("stopanim"))
      {
        WidgetCommands.stopAnimation(targetId);
      }
      else if (method.equals("submit"))
      {
        WidgetCommands.submitWidget(targetId);
      }
      else if (method.equals("formselect"))
      {
        WidgetCommands.activateFormObject(targetId);
      }
      else if (method.equals("formup"))
      {
        System.out.println(new StringBuffer().append("doaction").append(targetId).toString());
        WidgetCommands.previousFormObject();
      }
      else if (method.equals("formdown"))
      {
        WidgetCommands.nextFormObject(targetId);
      }
      else if (method.equals("listselect"))
      {
        WidgetCommands.activateContentItem(targetId);
      }
      else if (method.equals("listup"))
      {
        WidgetCommands.previousContentItem();
      }
      else if (method.equals("listdown"))
      {
        WidgetCommands.nextContentItem(targetId);
      }
      else if (method.equals("gotopage"))
      {
        WidgetCommands.openCanvas(targetId);
      }
      else if (method.equals("showmenu"))
      {
        WidgetCommands.enableRedraw();
      }
      else if (method.equals("hidemenu"))
      {
        WidgetCommands.disableRedraw();
      }
      else if (method.equals("showalert"))
      {
        WidgetCommands.logInfo(targetId);
      }
      else if (method.equals("showticker"))
      {
        WidgetCommands.showAdTicker(targetId, (String)element.values.get("txtcolor"), (String)element.values.get("bgcolor"));
      }
      else if (method.equals("updatevalue"))
      {
        WidgetCommands.applyAssignment(targetId);
      }
      else if (method.equals("movepointer"))
      {
        WidgetCommands.setCanvasPosition(targetId);
      }
      else if (method.equals("compare"))
      {
        String equal = element.getValue("equal");
        String notEqual = element.getValue("notequal");
        String lesser = element.getValue("lesser");
        String greater = element.getValue("greater");
        // branchOnCompare takes the greater branch before the lesser one, unlike the order in
        // which the values are read above.
        WidgetCommands.branchOnCompare(targetId, equal, notEqual, greater, lesser);
      }
    }
  }

  public static void applyBounce(AttributeTable element, int x, int y)
  {
    String animate;
    if ((animate = (String)element.values.get("animate")) == null)
      return;
    String animstate;
    // The element moves only when animate is "bounce" and animstate is "start".
    if (((animstate = (String)element.values.get("animstate")) != null) && (animstate.equals("start")) && (animate.equals("bounce")))
    {
      SpriteMover.move(element, x, y);
    }
  }

  public static String resolveBinding(String binding, String fieldName)
  {
    return MarkupUtil.resolveBindingValue(binding, fieldName);
  }

  // Appends the binding's ".field" part to the item reference and resolves it.
  private static String resolveBindingValue(String binding, String fieldName)
  {
    String result = binding;
    if (fieldName != null)
      if (fieldName.startsWith("${"))
      {
        int dotIndex = -1;
        if ((dotIndex = binding.indexOf(".")) != -1)
        {
          // For example, binding "!{listitem.name}" with fieldName "${row3}" becomes
          // "${row3.name}". A null fieldName returns the binding unchanged, and a non-reference
          // fieldName is returned as is.
          String modified = fieldName.substring(0, fieldName.length() - 1);
          modified = new StringBuffer().append(modified).append(binding.substring(dotIndex, binding.length())).toString();
          fieldName = modified;
        }
        result = resolveValue(fieldName, true);
      }
      else {
        result = fieldName;
      }
    return result;
  }

  public static boolean checkCondition(AttributeTable element, String fieldName)
  {
    boolean result = false;
    String condition;
    // An element without a "condition" attribute always passes.
    if ((condition = element.getValue("condition")) == null)
      return true;
    int equalIndex = condition.indexOf("==");
    int notEqualIndex = condition.indexOf("!=");
    int searchIndex = -1;
    if (equalIndex != -1)
    {
      // "==" is tested before "!=", so it wins when both appear. A condition with neither operator
      // evaluates to false.
      searchIndex = equalIndex;
    }
    else if (notEqualIndex != -1)
    {
      searchIndex = notEqualIndex;
    }

    if (searchIndex != -1)
    {
      String left = condition.substring(0, searchIndex).trim();
      String right = condition.substring(searchIndex + 2).trim();

      // "${" operands are resolved without recursion, "!{listitem" operands through the row
      // binding, and anything else is compared literally. For example, "${mode.value} != edit" is
      // true unless mode's value is "edit".
      if (left.startsWith("${"))
      {
        left = resolveValue(left, false);
      }
      else if (left.startsWith("!{listitem"))
      {
        left = resolveBinding(left, fieldName);
      }

      if (right.startsWith("${"))
      {
        right = resolveValue(right, false);
      }
      else if (right.startsWith("!{listitem"))
      {
        right = resolveBinding(right, fieldName);
      }
      if ((left != null) && (right != null))
      {
        if (equalIndex != -1)
        {
          if (left.equals(right))
          {
            result = true;
          }
        }
        else if ((notEqualIndex != -1) && (!(left.equals(right))))
        {
          result = true;
        }

      }

    }

    return result;
  }

  public static void setTemplateValue(String id, String value)
  {
    if (id.startsWith("${"))
    {
      int dotIndex = id.indexOf(".");

      AttributeTable template;
      // The id must contain a dot. For example, "${item.text}" finds template "${item}" and sets
      // its "text" to value; ids that are not references are ignored.
      template = MarkupUtil.findTemplate(new StringBuffer().append(id.substring(0, dotIndex)).append("}").toString());
      template.setText(id.substring(dotIndex + 1, id.length() - 1), value);
    }
  }
}
