package com.dorviza.main.common.apphandler;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.User;
import com.dorviza.main.pinscreen.CodePinActivity;

/**
 * Shows the PIN screen when the app returns from the background with a PIN set, and marks windows
 * secure while a PIN exists.
 */
public class AppLifeCycleHandler implements Application.ActivityLifecycleCallbacks {
    public static final long CHECK_DELAY = 500;
    private static boolean foreGround = false;
    private static Application app;
    private int started;
    private int stopped;
    private Handler handler;
    private Runnable check;
    private DaoSession daoSession;

    public AppLifeCycleHandler(Application application, DaoSession daoSession) {
        this.handler = new Handler();
        foreGround = false;
        app = application;
        this.daoSession = daoSession;
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        // A launch still pending is dropped only on a return from the background, where another
        // may be posted; a second resume within CHECK_DELAY keeps it, so the PIN screen comes.
        if (check != null && !foreGround) {
            handler.removeCallbacks(check);
        }

        User appUser = daoSession.getUserDao().queryBuilder().unique();
        // Skipping CodePinActivity stops the PIN screen's own resume from scheduling another PIN
        // screen.
        if (!foreGround && appUser.getPinCode() != null && !(activity instanceof CodePinActivity)) {
            handler.postDelayed(check = new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, CodePinActivity.class);
                    // Required because the start goes through the Application context rather than
                    // an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    app.startActivity(intent);
                }
            }, CHECK_DELAY);
        }
        foreGround = true;

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        // Read only at creation, so adding or removing a PIN affects only activities created
        // afterwards. FLAG_SECURE blocks screenshots.
        User appUser = daoSession.getUserDao().queryBuilder().unique();
        if (appUser.getPinCode() != null) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++started;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ++stopped;
        // Equal counts mean every start has been matched by a stop, which is taken as the app
        // leaving the foreground. Starts are counted, as a pause with no stop (a chooser, a
        // dialog-style activity) resumes again without a start.
        if (started == stopped) {
            foreGround = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
