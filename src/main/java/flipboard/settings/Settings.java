/*
 * Persists settings classes through reflection: each class gets its own private SharedPreferences
 * file named after the class, and init copies saved values into the class's public boolean and
 * enum fields, matched by field name. FlipboardManager.instance must already hold a context when
 * init runs. onChange hands change notices to FlipboardManager.
 */
package flipboard.settings;

import android.content.Context;
import android.content.SharedPreferences;

import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import java.lang.reflect.Field;

/**
 * 设置类
 */

public class Settings {

    /**
     * 得到Settings类的SharedPreferences对象
     */
    public static SharedPreferences getPrefsFor(Class settingsClass) {
        Context context = FlipboardManager.instance.getContext();
        // The fully qualified class name keeps each settings class in a separate preferences file.
        return context.getSharedPreferences(settingsClass.getName(), Context.MODE_PRIVATE);
    }

    /**
     * 初始化设置项
     */
    public static void init(Class settingsClass) {
        SharedPreferences prefs = getPrefsFor(settingsClass);
        try {
            //拿到Settings类中包含的设置字段
            for (Field field : settingsClass.getFields()) {
                Class fieldClass = field.getType();
                String fieldName = field.getName();
                //对应Boolean字段，若已保存则把保存的值赋给字段
                if (fieldClass == boolean.class) {
                    if (prefs.contains(fieldName)) {
                        boolean value = prefs.getBoolean(fieldName, false);
                        // The null target works because settings are static fields.
                        field.setBoolean(null, value);
                    }
                }
                //对应枚举类型的字段，读取保存的名称，取出对应的枚举量并赋给字段
                else if (fieldClass.isEnum()) {
                    if (prefs.contains(fieldName)) {
                        String s = prefs.getString(fieldName, null);
                        @SuppressWarnings("unchecked")
                        Enum e = Enum.valueOf(fieldClass, s);
                        if (e != null) {
                            field.set(null, e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.errorLogger.logException(e);
        }
    }

    /**
     * Passes the changed key to FlipboardManager.
     */
    public static void onChange(Class settingsClass, String key) {
        FlipboardManager.instance.onSettingChanged(settingsClass, key);
    }
}
