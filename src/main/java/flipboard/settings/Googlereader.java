/*
 * Holds three reader options as public static booleans with built-in defaults, and maps setting
 * keys to display string ids; the static block then loads any saved values over those defaults.
 */
package flipboard.settings;

import flipboard.app.StringIds;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置类
 */
/*
 * 
 * 订阅阅读器
 */

public class Googlereader extends Settings {

    public static boolean mark_read_after_flip = false;
    public static boolean show_only_unread = false;
    public static boolean indicate_unread = true;
    //设置描述字符串
    public static final Map STRINGS = new HashMap<>();
    static {
        STRINGS.put("googlereader_indicate_unread", StringIds.googlereader_indicate_unread);
        STRINGS.put("googlereader_mark_read_after_flip", StringIds.googlereader_mark_read_after_flip);
        STRINGS.put("googlereader_show_only_unread", StringIds.googlereader_show_only_unread);
        // This runs after the field initializers above, so saved preferences replace the defaults;
        // STRINGS itself is neither boolean nor enum, so init skips it.
        init(Googlereader.class);

    }
}
