/*
 * Changes the wallpaper through a chain of one-shot alarms. scheduleService marks the state
 * running and sets an immediate alarm unless one is already pending. onReceive does the change on
 * a background thread under goAsync, and every change schedules the next alarm. The PendingIntent
 * from alarm() identifies the chain for scheduling, lookup and cancelling alike. After a wallpaper
 * is set, the next change waits the configured interval; after no bitmap or an exception, it waits
 * updateIntervalRetry.
 */
package com.jalsario.premiumwallpapers.livewallpaper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

/**
 * The scheduled wallpaper change: an alarm brings this receiver, which sets the chooser's next
 * wallpaper and schedules the following change.
 */
public class WallServiceScheduler extends BroadcastReceiver {

	private static final long MINUTE = 60 * 1000L;

	/**
	 * Starts the changes: the first one comes at once. While a change is scheduled, nothing is
	 * added.
	 */
	public static void scheduleService(Context context) {
		settings(context).setState(WallpaperSettings.stateRunning);
		// With FLAG_NO_CREATE, null means no matching PendingIntent exists, so no change is
		// pending.
		if (alarm(context, PendingIntent.FLAG_NO_CREATE) == null)
			schedule(context, 0L);
	}

	/**
	 * Stops the changes.
	 */
	public static void cancel(Context context) {
		settings(context).setState(WallpaperSettings.stateStop);
		PendingIntent alarm = alarm(context, PendingIntent.FLAG_NO_CREATE);
		if (alarm != null) {
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
			// Cancelling the PendingIntent as well as the alarm makes the next FLAG_NO_CREATE
			// lookup return null.
			alarm.cancel();
		}
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		// goAsync keeps the broadcast alive until finish, so the network work and bitmap decoding
		// run off the main thread.
		final PendingResult result = goAsync();
		new Thread() {
			public void run() {
				changeWallpaper(context.getApplicationContext());
				result.finish();
			}
		}.start();
	}

	private static void changeWallpaper(Context context) {
		WallpaperSettings settings = settings(context);
		Long minutes = WallpaperSettings.updateIntervalRetry;
		try {
			// The rule of LiveWallpaperScheduler's engine.
			WallpaperAbstractChooser chooser = WallpaperSettings.categoryLike.equals(settings.category())
					? new WallpaperOnLineChooser(context, settings)
					: new WallpaperNewOnLineChooser(context, settings, null);
			Bitmap bitmap = chooser.getNextWallpaperBitmap();
			if (bitmap != null) {
				WallpaperManager.getInstance(context).setBitmap(bitmap);
				minutes = settings.interval();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs after exceptions too, so the chain goes on. For example, an interval of 30
		// sets the alarm 30 × 60000 ms ahead.
		schedule(context, minutes);
	}

	private static void schedule(Context context, Long minutes) {
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC,
				System.currentTimeMillis() + minutes * MINUTE, alarm(context, 0));
	}

	private static PendingIntent alarm(Context context, int flags) {
		Intent intent = new Intent(context, WallServiceScheduler.class);
		return PendingIntent.getBroadcast(context, 0, intent,
				flags | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
	}

	private static WallpaperSettings settings(Context context) {
		return new AutoWallpaperSettings(PreferenceManager.getDefaultSharedPreferences(context));
	}
}
