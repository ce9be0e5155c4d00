package com.dorviza.main.common.misc;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: dates, keyboard, alerts and string look-ups.
 */
public class Tools {

    /**
     * The language the user picked: 1 means French, every other value English.
     */
    public static int languageId;

    /**
     * Hides the soft keyboard of the focused view; a context that is no activity has none to hide.
     */
    public static void hideSoftKeyboard(Context context) {
        if (context instanceof Activity) {
            View view = ((Activity) context).getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Formats a day in the app's locale; a null date gives an empty text.
     */
    public static String formatDate(Context context, Date date) {
        if (date == null) {
            return "";
        }
        Locale locale = context.getResources().getConfiguration().locale;
        return DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(date);
    }

    /**
     * Formats a date with the English pattern, or the French one when French is the app's language.
     */
    public static String formatDate(Context context, Date date, String englishPattern, String frenchPattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(languageId == 1 ? frenchPattern : englishPattern,
                context.getResources().getConfiguration().locale).format(date);
    }

    /**
     * Shows an alert with a title, a message and an OK button that closes it.
     */
    public static void simpleAlertBox(Context context, int titleRes, int messageRes) {
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The id of the string resource named by a key such as "pharmacy", or 0 when there is none.
     */
    public static int getStringIdentifier(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * A string resource in the given locale, whatever the app's language.
     */
    public static String getLocalizedStringWithLocale(Context context, int resId, Locale locale) {
        Configuration conf = new Configuration(context.getResources().getConfiguration());
        conf.setLocale(locale);
        return context.createConfigurationContext(conf).getResources().getString(resId);
    }
}
