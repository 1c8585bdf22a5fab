/*
 * Holds one app-wide Locale and applies it to resources. setLocale stores the locale and makes it
 * the JVM default, and the two updateConfig overloads push it into configurations. The first
 * handles API 17 and later through a per-context override; the second handles older versions by
 * updating the application's resources. Because each overload checks the opposite side of the SDK
 * level, only one of them ever takes effect, and neither does anything while no locale is set.
 */
package com.pridetia.espy.utils;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.ContextThemeWrapper;

import java.util.Locale;

public class LocaleUtils {
    /**
     * Null until setLocale receives a locale.
     */
    private static Locale sLocale;

    public static void setLocale(Locale locale) {
        sLocale = locale;
        // A null locale clears the stored value but leaves the JVM default unchanged.
        if (sLocale != null) {
            Locale.setDefault(sLocale);
        }
    }

    public static void updateConfig(ContextThemeWrapper wrapper) {
        // Must run before the wrapper's resources are first used, which is why the activity calls
        // it from its constructor.
        if (sLocale != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration configuration = new Configuration();
            configuration.setLocale(sLocale);
            wrapper.applyOverrideConfiguration(configuration);
        }
    }

    @SuppressWarnings("deprecation")
    public static void updateConfig(Application app, Configuration configuration) {
        if (sLocale != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Work on a copy of the given configuration
            Configuration config = new Configuration(configuration);
            config.locale = sLocale;
            Resources res = app.getApplicationContext().getResources();
            // This changes the shared application resources, so it reaches every context that uses
            // them.
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }
}
