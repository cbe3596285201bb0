// Stand-in for a renamed library class that turns a locale string ("en", "en_US", "en-US") into a
// java.util.Locale. It hands on to commons-lang3's LocaleUtils.toLocale.
package a.a.a.a;

import java.util.Locale;

import org.apache.commons.lang3.LocaleUtils;

public final class b_2 {
    private b_2() {
    }

    public static Locale a(String locale) {
        return LocaleUtils.toLocale(locale);
    }
}
