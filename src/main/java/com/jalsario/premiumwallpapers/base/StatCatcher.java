/*
 * Tracks app usage in a private preferences file named "stat_data" and schedules a reminder alarm.
 * Counters and timestamps are read, updated and written back at once. A single lazily created
 * instance shares one Editor for most writes. Reminder scheduling shifts the current time by an
 * offset and pins it to 20:00 with a random minute. It then registers a wake-up alarm and stores
 * that same time, and the reset variant also zeroes the tap counter and updates the application's
 * last-usage time.
 */
package com.jalsario.premiumwallpapers.base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalsario.premiumwallpapers.OurApplication;
import com.jalsario.premiumwallpapers.rvpn.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class StatCatcher {
    private static final String KEY_LAST_USER_VISIT = "pref_last_user_visit_";

    private static StatCatcher _obj = null;

    private final String DATE_INSTALL = "date_installed";
    private final String QTY_THE_APP_WAS_OPENED = "qty_opened";
    private final String QTY_OF_WALLPAPERS_WERE_SET = "qty_of_set_wallpapers";
    private final String QTY_OF_WALLPAPERS_WERE_SWIPED = "qty_of_swiped_wallpapers";
    private final String MOPUB_AD_SHOWED_TIME_MILLIS = "MOPUB_AD_SHOWED_TIME_MILLIS";
    private final String NEW_SESSION_FOR_USER_B_GROUP = "pref_new_session_for_user_b_group";
    private final String NOTIFICATION_COUNT = "tap_notif_count";
    private static final String NOTIFICATION_TIME = "notif_time";

    SharedPreferences sharedPreferences;
    /**
     * One Editor is created here and reused by most writes below; each write is committed or
     * applied on its own.
     */
    SharedPreferences.Editor storage;

    StatCatcher(Context context) {
        this.sharedPreferences = context.getSharedPreferences("stat_data", Context.MODE_PRIVATE);
        this.storage = sharedPreferences.edit();
    }

    /**
     * Only the first caller's context is used to open the preferences; contexts passed later are
     * ignored.
     */
    public static StatCatcher getStat(Context context) {
        if (null == _obj) // Create the single instance on first use
            _obj = new StatCatcher(context);
        return _obj;
    }

    public void appWasOpened() {
        int qty = getQtyTheAppWasOpened();
        qty += 1;
        storage.putInt(QTY_THE_APP_WAS_OPENED, qty).commit();
    }

    public void saveDateOfInstallation()
    {
        // The install time is written only once, so later calls keep the first recorded value.
        if(!sharedPreferences.contains(DATE_INSTALL))
        {
            Date date = new Date();
            storage.putLong(DATE_INSTALL, date.getTime()).commit();
        }
    }

    public int wallpaperWasSet() {
        int qty = getQtyWallpapersWereSet();
        qty += 1;
        storage.putInt( QTY_OF_WALLPAPERS_WERE_SET, qty).commit();
        return qty;
    }

    public int wallpaperWasSwiped() {
        int qty = getQtyWallpapersWereSwiped();
        qty += 1;
        storage.putInt( QTY_OF_WALLPAPERS_WERE_SWIPED, qty).commit();
        return qty;
    }

    public void clearWallpaperWasSwiped() {
        storage.putInt( QTY_OF_WALLPAPERS_WERE_SWIPED, 0).commit();
    }

    public void mopubAdShowed() {
        storage.putLong(MOPUB_AD_SHOWED_TIME_MILLIS, System.currentTimeMillis()).commit();
    }

    /**
     * An unset timestamp reads as 0, so the first check is true. Otherwise at least 86,400,000 ms
     * must pass: shown at 10:00 yesterday and checked at 09:59 today gives false.
     */
    public boolean shouldDisplayMopubAd() {
        long timeOfLastDisplay =  sharedPreferences.getLong(MOPUB_AD_SHOWED_TIME_MILLIS, 0);
        long currentTime = System.currentTimeMillis();
        return (currentTime - timeOfLastDisplay) >= (24 * 60 * 60 * 1000);
    }

    public int getQtyWallpapersWereSwiped()
    {
        return  sharedPreferences.getInt(QTY_OF_WALLPAPERS_WERE_SWIPED, 0);
    }

    public int getQtyWallpapersWereSet()
    {
        return sharedPreferences.contains(QTY_OF_WALLPAPERS_WERE_SET) ?  sharedPreferences.getInt(QTY_OF_WALLPAPERS_WERE_SET, 0) : 0;
    }

    public int getQtyTheAppWasOpened()
    {
        return sharedPreferences.contains(QTY_THE_APP_WAS_OPENED) ?  sharedPreferences.getInt(QTY_THE_APP_WAS_OPENED, 0) : 0;
    }

    public int getQtyOfDaysAfterTheAppWasInstalled() {
        long date = sharedPreferences.contains(DATE_INSTALL) ? sharedPreferences.getLong(DATE_INSTALL, 0) : 0;
        int days = 0;

        if(date > 0)
        {
            Long diff_in_millis = new Date().getTime() - date;
            // Integer division truncates, so 47 hours since install counts as 1 day.
            Long diff = diff_in_millis / 1000 / 60 / 60 / 24;
            days = diff.intValue();
        }
        return days;
    }

    /**
     * The first call stores a marker and returns true, and later calls return false until
     * clearSessionForUserB removes it.
     */
    public boolean isNewSessionForUserB() {
        boolean isNewSession = true;
        if(sharedPreferences.contains(NEW_SESSION_FOR_USER_B_GROUP))
            isNewSession = false;
        else
            sharedPreferences.edit().putBoolean(NEW_SESSION_FOR_USER_B_GROUP, true).commit();

        return isNewSession;
    }

    public void clearSessionForUserB() {
        sharedPreferences.edit().remove(NEW_SESSION_FOR_USER_B_GROUP ).commit();
    }

    public boolean isUserInFirstGroup(String userEmail) {
        // The previous visit time for this email is read before being overwritten with now. A
        // first visit reads 0, and the result is true only if the gap is under 604,800,000 ms (7
        // days).
        long lastAppUse = sharedPreferences.getLong(KEY_LAST_USER_VISIT + userEmail, 0);
        long time = System.currentTimeMillis();
        sharedPreferences.edit().putLong(KEY_LAST_USER_VISIT + userEmail, time).apply();

        return System.currentTimeMillis() - lastAppUse < 604800000;
    }

    public void setAlarmNotificationLastUse() {
        long time = System.currentTimeMillis();
        // Reschedules only if more than 3,600,000 ms (one hour) passed since lastUsage, or if
        // lastUsage lies in the future. The new alarm is 864,000,000 ms (10 days) ahead.
        if (time - OurApplication.lastUsage > 3600000 || OurApplication.lastUsage > time){
            setAlarmOn20HoursResetCounter(864000000);
        }
    }

    public void setTwoWeekNotification() {
        // Schedules 1,209,600,000 ms (14 days) ahead only while fewer than 2 taps are counted.
        if (getNotificationCount()<2) {
            setAlarmOn20HoursInDay(1209600000L);
        }
    }

    public void setAlarmOn20HoursInDay(long timeFromCurrent) {
        Calendar calendar = Calendar.getInstance();
        // The offset is added first and the hour is pinned afterwards. Now 21:30 Monday plus one
        // day gives 20:mm Tuesday, under 24 hours away; milliseconds are not reset.
        calendar.setTimeInMillis(calendar.getTimeInMillis() + timeFromCurrent);
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, new Random().nextInt(60));
        long timeNotification = calendar.getTimeInMillis();
        setAlarmNotificationTime(timeNotification);
        storage.putLong(NOTIFICATION_TIME, calendar.getTimeInMillis()).apply();
    }

    public void setAlarmOn20HoursResetCounter(long timeFromCurrent) {
        setAlarmOn20HoursInDay(timeFromCurrent);
        // Setting lastUsage to now keeps setAlarmNotificationLastUse from rescheduling again
        // within the next hour.
        OurApplication.lastUsage = Calendar.getInstance().getTimeInMillis();
        if (getNotificationCount()>0) {
            setNotificationCount(0);
        }
    }

    public void setNotificationCount(int count) {
        storage.putInt(NOTIFICATION_COUNT, count).apply();
    }

    public int getNotificationCount() {
        return sharedPreferences.getInt(NOTIFICATION_COUNT, 0);
    }

    public static void setAlarmNotificationTime(Long time){
        AlarmManager amn = (AlarmManager) OurApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("Notif");
        // The same action and request code 0 yield the same PendingIntent, so cancelling it before
        // setting leaves at most one pending reminder.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(OurApplication.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        amn.cancel(pendingIntent);
        amn.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        Logger.d("notification time " + time + " current time" + System.currentTimeMillis());
    }

    public void remindOneDayLater() {
        // 86,400,000 ms is one day, so the alarm lands at 20:xx tomorrow.
        setAlarmOn20HoursInDay(86400000);
    }

    public long getNotficationTime() {
        return sharedPreferences.getLong(NOTIFICATION_TIME, 0);
    }
    public void setNotificationTime(long time) {
        storage.putLong(NOTIFICATION_TIME,time).apply();
    }

}
