/*
 * Runs at process start: it opens the DAO session on the SQLite database and makes sure a User row
 * exists, creating one with defaults taken from the device locale. It then applies that user's
 * stored language to the app resources, records the build's version code in the default shared
 * preferences and registers the lifecycle handler. The steps in onCreate depend on each other in
 * order: the session must exist before the user is read, and the user must be loaded before its
 * language is applied. Whenever the configuration changes, the locale is applied again from the
 * stored row.
 */
package com.dorviza.main.common.apphandler;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.dorviza.main.BuildConfig;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.DaoMaster;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.User;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class AppDelegate extends Application{
    public static final String LAST_APP_VERSION = "LastAppVersion";

    private DaoSession daoSession;
    private User user;

    /**
     * Set to the application context in onCreate and null before that. Other classes can reach it
     * without holding a reference to the application.
     */
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        context = getApplicationContext();

        // setupDB must come first, because setupUser, resetUserLanguage and the lifecycle handler
        // all use daoSession. setupUser must run before setupLanguage, which reads user.
        this.setupDB();
        this.setupUser();
        this.setupLanguage();
        this.setupVersion();

        // The handler gets this same session, so it sees the User row that setupUser guarantees
        // exists.
        registerActivityLifecycleCallbacks(new AppLifeCycleHandler(this, daoSession));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.resetUserLanguage();
    }

    private void resetUserLanguage(){
        Resources res = getResources();
        // Works on a copy of the configuration. Language 1 means French; every other value means
        // English. The language is read as stored now, since Settings stores it on another object.
        Configuration conf = new Configuration(res.getConfiguration());
        int position = daoSession.getUserDao().queryBuilder().unique().getLanguage();
        conf.locale = new Locale(position == 1 ? "fr" : "en");
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }


    /**
     * Other components cast the application context to this class to reach the shared session, as
     * NotificationBannerCenter does.
     */
    public DaoSession getSession() {
        return daoSession;
    }

    /**
     * Maps the device language to the stored id: "fr" gives 1, while "en" and any other language
     * give 0. For example, a German device gets 0, so it is shown in English.
     */
    private static int getDefaultLanguage(){
        int languageId = 0;
        String lang = Locale.getDefault().getLanguage();
        switch (lang){
            case "en":
                languageId = 0;
                break;
            case "fr":
                languageId = 1;
                break;
            default:
                languageId = 0;
        }
        return languageId;
    }
    private void setupDB() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "dorviza-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }
    private void setupUser() {
        // unique() returns null when the table is empty, which happens only on the first run.
        user = daoSession.getUserDao().queryBuilder().unique();
        if (user == null) {
            user = new User(null);
            user.setLanguage(getDefaultLanguage());
            // The PDF format follows the device language: a French device gets 0 and every other
            // device gets 1.
            user.setPdfFormat(getDefaultLanguage() == 1 ? 0 : 1);
            user.setHeightUnit(0);
            user.setWeightUnit(0);
            user.setNotifications(true);
            daoSession.getUserDao().insert(user);
        }
    }

    private void setupLanguage() {
        // When the language is null, the locale and Tools.languageId are both left as they are.
        if (user.getLanguage() != null) {
            int position = user.getLanguage();
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            // This edits the live configuration object in place, unlike resetUserLanguage, which
            // works on a copy.
            Configuration conf = res.getConfiguration();
            conf.locale = new Locale(position == 1 ? "fr" : "en");
            res.updateConfiguration(conf, dm);
            // Other code can read the language id from Tools without querying the database.
            Tools.languageId = user.getLanguage();
        }
    }

    private void setupVersion() {
        // this.context is the static field that onCreate set before calling this method.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        int oldVersion = prefs.getInt(LAST_APP_VERSION, 0);
        // The build's version code. On first run the stored value defaults to 0, so it is always
        // written once.
        int newVersion = BuildConfig.VERSION_CODE;

        // The value is written only when the version changes; apply() saves it asynchronously.
        if (newVersion != oldVersion) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt(LAST_APP_VERSION, newVersion);
            edit.apply();

        }
    }
}
