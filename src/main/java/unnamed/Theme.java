/*
 * Holds the app's shared look: static font constants, a settings table of colors and a table of
 * image paths. Colors are stored as decimal strings and read back as ints through getInt;
 * getInstance lazily creates one shared Theme, whose constructor fills both tables with defaults.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * Describes the general 'theme' for the app: colors,
 * fonts and image paths used by interface elements.
 */
public final class Theme {

  public static final Font monospaceFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public static final Font smallBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
  public static final Font smallItalicFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL);

  public static final Font mediumBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  public static final Font mediumPlainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

  static {
    // italic fonts are requested but not kept
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_LARGE);
  }

  public static final Font largeBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
  public static final Font largePlainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
  public Hashtable settings = new Hashtable();


  /**
   * Image resource paths, by key.
   */
  public Hashtable imagePaths;


  public Theme() {
    // Each hex color is parsed to an int and stored as its decimal string, so getInt can parse it
    // back; for example FF9933 is stored as 16750899.
    settings.put("DLG_FILL", String.valueOf(Integer.parseInt("000000",16)));
    settings.put("DLG_BORDER", String.valueOf(Integer.parseInt("FFFFFF",16)));
    settings.put("DLG_TXT", String.valueOf(Integer.parseInt("FFFFFF",16)));
    settings.put("DLG_BTN_BORDER", String.valueOf(Integer.parseInt("FF9933",16)));

    settings.put("STAT_BAR_FILL", String.valueOf(Integer.parseInt("555555",16)));
    settings.put("STAT_BAR_BORDER", String.valueOf(Integer.parseInt("CCCCCC",16)));
    settings.put("STAT_BAR_TEXT", String.valueOf(Integer.parseInt("555555",16)));

    settings.put("TICKER_BORDER", String.valueOf(Integer.parseInt("000000",16)));
    settings.put("TICKER_TEXT", String.valueOf(Integer.parseInt("FFFFFF",16)));
    settings.put("TICKER_MSG_TEXT", String.valueOf(Integer.parseInt("000000",16)));
    settings.put("TICKER_FILL", String.valueOf(Integer.parseInt("D7AF04",16)));

    // A second put under the same key replaces the earlier value, so TICKER_FILL ends as 777777.
    settings.put("TICKER_FILL", String.valueOf(Integer.parseInt("777777",16)));
    imagePaths = new Hashtable();
    imagePaths.put("avatar","/image/avatar.png");
    imagePaths.put("frameImage","/image/frameImage.png");
    imagePaths.put("framebottom","/image/framebottom.png");
    imagePaths.put("formscreen","/image/formscreen.png");
    imagePaths.put("fold","/image/fold.png");
    imagePaths.put("fileFolder","/image/fileFolder.png");
    imagePaths.put("fileImage","/image/fileImage.png");
    imagePaths.put("Wallpaper","/image/Wallpaper.png");
  }

  /**
   * The singleton instance of the theme, allows access
   * to theme specific data and constants.
   */
  public static Theme instance = null;

  /**
   * The first call builds the Theme and its default tables; later calls return that same object.
   */
  public static Theme getInstance() {
    if (instance == null) {
      instance = new Theme();
    }

    return instance;
  }

  /**
   * Values stored here must be decimal strings of ints if they will be read with getInt, which
   * casts to String and parses.
   */
  public final void put(String key, Object value) {
    settings.put(key, value);
  }

  public final int getInt(String key) {
    int value = 0;

    String _value =(String) settings.get(key);
    // A missing key yields 0, which is also black; a value that is not a number string makes
    // parseInt throw NumberFormatException.
    if (_value != null) {
      value = Integer.parseInt(_value);
    }

    return value;
  }

  public final String getImagePath(String key) {
    String imagePath = null;
    // Returns null for a key not in imagePaths.
    imagePath =(String) imagePaths.get(key);
    return imagePath;
  }//~ getImagePath(String)



}//~ Theme
