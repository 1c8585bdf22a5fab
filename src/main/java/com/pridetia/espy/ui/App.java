/*
 * Reads the "preferred_lang" preference at startup, falling back to "it" when it is absent, and
 * passes a Locale built from it to LocaleUtils along with the current configuration. Each later
 * configuration change is handed to LocaleUtils.updateConfig as well, and MultiDex is installed
 * when the base context is attached.
 */
package com.pridetia.espy.ui;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;

import com.pridetia.espy.utils.LocaleUtils;

import java.util.Locale;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        String lang="it";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (prefs!=null && prefs.contains("preferred_lang"))
           lang = prefs.getString("preferred_lang", lang);
        Locale myLocale = new Locale(lang);

        LocaleUtils.setLocale(myLocale);
        LocaleUtils.updateConfig(this, getApplicationContext().getResources().getConfiguration());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate runs, so classes kept in secondary dex
        // files can be loaded.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleUtils.updateConfig(this, newConfig);
    }
}
