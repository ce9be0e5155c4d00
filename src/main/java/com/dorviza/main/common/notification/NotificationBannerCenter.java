/*
 * Keeps one alarm set for the next untaken dose whose treatment has notifications enabled. When
 * the alarm fires, it posts a banner listing doses due around that moment and treatments ending
 * soon. update() finds the earliest such dose from now and either registers an alarm for it or
 * cancels the existing one. AlarmReceiver runs when the alarm fires: it holds a partial wake lock,
 * posts the banner if the user allows notifications, and always calls update() again, so each
 * alarm schedules the next one. Both sides build the same intent with request code 0, so a new
 * registration replaces the earlier one and a cancel reaches it.
 */
package com.dorviza.main.common.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.dorviza.main.R;
import com.dorviza.main.calendar.CalendarActivity;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.Treatment;
import com.dorviza.main.datamodel.TreatmentDao;
import com.dorviza.main.datamodel.TreatmentTaken;
import com.dorviza.main.datamodel.User;
import com.dorviza.main.menu.MenuActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NotificationBannerCenter {

    public static void update(Context context) {
        // The application must be AppDelegate; the database session is taken from it.
        final DaoSession daoSession = ((AppDelegate) context.getApplicationContext()).getSession();

        // Fetch the next untaken treatment from now
        long now = new Date().getTime();
        // T is the dose-record table. Ascending date order puts the earliest dose due from now at
        // index 0.
        List<TreatmentTaken> treatmentTakenList = daoSession.getTreatmentTakenDao().queryRawCreate(
                "LEFT JOIN TREATMENT ON TREATMENT._id = T.TREATMENT_ID" +
                        " WHERE T.DATE >= '" + now + "'" +
                        " AND T.TAKEN = 0" +
                        " AND TREATMENT.NOTIFICATIONS = 1" +
                        " ORDER BY T.DATE ASC"
        ).list();

        // An empty list means no future dose is left, so any pending alarm is removed.
        if (treatmentTakenList.size() > 0)
            registerTreatmentAlarm(context, treatmentTakenList.get(0).getDate().getTime());
        else {
            Intent alarmIntent = new Intent("com.dorviza.main.NOTIFICATION");
            alarmIntent.setClass(context, AlarmReceiver.class);
            // This intent matches the one registerTreatmentAlarm uses, so the cancel below reaches
            // the alarm registered there.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            // Cancels the alarm first, then the PendingIntent itself.
            pendingIntent.cancel();
        }
    }

    private static void registerTreatmentAlarm(Context context, long time) {
        Intent alarmIntent = new Intent("com.dorviza.main.NOTIFICATION");
        alarmIntent.setClass(context, AlarmReceiver.class);
        // FLAG_CANCEL_CURRENT replaces an earlier matching PendingIntent, so only the latest dose
        // time stays scheduled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The alarm may fire at any point from time up to 30 seconds later. The receiver's
            // one-minute window still covers that delay.
            alarmManager.setWindow(AlarmManager.RTC_WAKEUP, time, 30 * 1000, pendingIntent);
        } else {
            // Before KitKat, set() fires at the exact time.
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }


    // BroadcastReceiver to handle notification intent
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Treatments update");
            // The lock is taken without a timeout and held until the release at the end of
            // onReceive.
            wl.acquire();

            DaoSession daoSession = ((AppDelegate) context.getApplicationContext()).getSession();
            // Reset session
            daoSession.clear();

            User user = daoSession.getUserDao().queryBuilder().unique();
            // With notifications turned off, no banner is posted, but the next alarm is still
            // registered below.
            if (user.getNotifications()) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                Intent calendarActivity = new Intent(context, CalendarActivity.class);
                Intent menuActivity = new Intent(context, MenuActivity.class);

                // Inserting menu activity into calendar activity startup
                menuActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // Any earlier banner is removed before a new one is posted.
                notificationManager.cancelAll();

                long now = new Date().getTime();
                // A window of 60 seconds on each side of now. An alarm set for 08:00:00 that fires
                // at 08:00:25 searches 07:59:25 to 08:01:25, which still holds the dose.
                long minuteFuture = now + (60 * 1000);
                long minutePast = now - (60 * 1000);

                // Treatments due within one minute of now
                List<TreatmentTaken> treatmentTakenList = daoSession.getTreatmentTakenDao().queryRawCreate(
                        "LEFT JOIN TREATMENT ON TREATMENT._id = T.TREATMENT_ID" +
                                " WHERE T.DATE >= '" + minutePast + "'" +
                                " AND T.DATE <= '" + minuteFuture + "'" +
                                " AND T.TAKEN = 0" +
                                " AND TREATMENT.NOTIFICATIONS = 1" +
                                " ORDER BY T.DATE ASC"
                ).list();

                // If the doses were taken in the meantime, the list is empty and no banner is
                // posted.
                if (treatmentTakenList.size() > 0) {
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setAutoCancel(true)
                                    .setSmallIcon(R.drawable.notification)
                                    .setContentTitle(context.getApplicationContext().getString(R.string.take_medication))
                                    .setContentText(context.getApplicationContext().getString(R.string.take_medication_short))
                                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.setSummaryText(context.getString(R.string.go_to_calendar));
                    bigTextStyle.bigText(getBigText(context, daoSession, mBuilder, treatmentTakenList));
                    mBuilder.setStyle(bigTextStyle);

                    PendingIntent pendingIntent = PendingIntent
                            .getActivities(context, 0, new Intent[]{menuActivity, calendarActivity}, PendingIntent.FLAG_ONE_SHOT);
                    mBuilder.setContentIntent(pendingIntent);
                    // The fixed id 0 means each banner takes the place of the last.
                    notificationManager.notify(0, mBuilder.build());
                }
            }
            // Register next notification
            NotificationBannerCenter.update(context);
            // Released only after update() has scheduled the next alarm.
            wl.release();
        }

        /**
         * Builds the banner's expanded text: one "name (dosage)" line per dose, then, if any
         * exist, a header and the treatments ending soon. A null family means the name is literal
         * text; otherwise the name is looked up as a string resource.
         */
        private String getBigText(Context context, DaoSession daoSession, NotificationCompat.Builder mBuilder, List<TreatmentTaken> treatmentTakenList) {
            String bigText = "";
            boolean firstTreatment = true;
            long now = new Date().getTime();

            for (int i = 0; i < treatmentTakenList.size(); i++) {
                TreatmentTaken treatmentTaken = treatmentTakenList.get(i);

                // Takes the first treatment whose id matches the dose's treatment id.
                Treatment treatment = daoSession.getTreatmentDao().queryBuilder().where(TreatmentDao.Properties.Id.eq(treatmentTaken.getTreatmentId())).list().get(0);

                if (treatment.getFamily() == null)
                    bigText += treatment.getName() +
                            " (" + treatment.getDosage() + ")";
                else
                    bigText += context.getString(Tools.getStringIdentifier(context, treatment.getName()))+
                            " (" + treatment.getDosage() + ")";
                bigText += "\n";

                // The first dose sets the banner's shown time to now, once.
                if (firstTreatment) {
                    mBuilder.setWhen(now);
                    mBuilder.setShowWhen(true);
                    firstTreatment = false;
                }
            }

            //look for treatment that ends soon
            String expiredSoon = "";
            Calendar calendar = Calendar.getInstance();

            //set date to todayStart
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            long todayStart = calendar.getTime().getTime();

            //set date to 2 days later at 23:59:59
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            // The end of today moved forward two days, so the range covers today and the next two
            // days.
            calendar.add(Calendar.DAY_OF_YEAR, 2);

            long dayIn48Hours = calendar.getTime().getTime();

            //get treatments that end soon
            List<Treatment> soonExpiredTreatments = daoSession.getTreatmentDao().queryBuilder().where(TreatmentDao.Properties.EndDate.between
                    (todayStart, dayIn48Hours)).list();

            for (Treatment t : soonExpiredTreatments) {
                if (t.getFamily() == null)
                    expiredSoon += t.getName() + "\n";
                else
                    expiredSoon += context.getString(Tools.getStringIdentifier(context, t.getName())) + "\n";
            }


            // Trims the trailing newline. For doses "A (1)\n" and ending treatment "B\n", the
            // result is "A (1)\n\n" + header + "\nB". With neither, the empty string is returned.
            if (!expiredSoon.equals("")) {
                //remove the last "\n"
                expiredSoon = expiredSoon.substring(0, expiredSoon.length() - 1);
                bigText += "\n" + context.getString(R.string.treatments_expired_soon) + "\n" + expiredSoon;
            } else if (!bigText.equals("")) {
                bigText = bigText.substring(0, bigText.length() - 1);
            }


            return bigText;
        }
    }
}
