package com.dorviza.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * Test support (not a test): drives real views, lists, dialogs and menus the way a user does.
 */
public final class Ui {

    private Ui() {
    }

    /** Lets posted work, layout passes and animations run. */
    public static void settle() {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds (work done on other threads posts back). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            settle();
        }
        assertTrue("condition not reached", condition.call());
    }

    /** The first text of each row of the list, in order. */
    public static List<String> rows(RecyclerView recycler) {
        settle();
        List<String> rows = new ArrayList<>();
        for (int p = 0; p < recycler.getAdapter().getItemCount(); p++) {
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(p);
            rows.add(holder == null ? null : firstText(holder.itemView));
        }
        return rows;
    }

    public static View row(RecyclerView recycler, int position) {
        settle();
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first view of that type in the tree, depth first, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every view of that type in the tree, depth first. */
    public static <T extends View> List<T> findAll(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    private static String firstText(View view) {
        TextView text = find(view, TextView.class);
        return text == null ? null : text.getText().toString();
    }

    /** Swipes the row at that position from left to right with the finger, then lets it settle. */
    public static void swipe(RecyclerView recycler, int position) {
        View row = row(recycler, position);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        float x = 5;
        for (int i = 1; i <= 10; i++) {
            x = 5 + i * recycler.getWidth() * 0.09f;
            recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, y, 0));
        settle();
        settle();
    }

    /** The support alert dialog shown last, or null. */
    public static AlertDialog alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    public static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static void button(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        settle();
    }

    public static void ok(AlertDialog dialog) {
        button(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps entry n of the dialog's list. */
    public static void pick(AlertDialog dialog, int n) {
        dialog.getListView().performItemClick(null, n, n);
        settle();
    }

    public static List<String> entries(AlertDialog dialog) {
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            entries.add(dialog.getListView().getAdapter().getItem(i).toString());
        }
        return entries;
    }

    /** The toolbar's action item with that id, or null when it is not shown. */
    public static MenuItem menuItem(Activity activity, int id) {
        settle();
        ActionMenuItemView view = find(activity.getWindow().getDecorView(), id);
        return view == null ? null : view.getItemData();
    }

    public static void clickMenu(Activity activity, int id) {
        settle();
        find(activity.getWindow().getDecorView(), id).performClick();
        settle();
    }

    private static ActionMenuItemView find(View view, int id) {
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == id
                && view.getVisibility() == View.VISIBLE) {
            return (ActionMenuItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ActionMenuItemView found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
