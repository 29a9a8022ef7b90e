/*
 * Shows a notification with two random new wallpapers from the user's favorite category when a
 * broadcast arrives. On a connectivity change it acts only while fewer than two notifications have
 * been shown. It reschedules through StatCatcher if the stored time is still ahead, and otherwise
 * proceeds; any other action proceeds at once. showNotification() fetches the category JSON, picks
 * two entries and chains two background bitmap downloads. The second download's onPostExecute
 * joins the images, posts the notification, increments the count and schedules the next one. The
 * fields c, sc and favoriteCategory are shared by these callbacks.
 */
package com.jalsario.premiumwallpapers.base;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.jalsario.premiumwallpapers.MainActivity;
import com.jalsario.premiumwallpapers.OurApplication;
import com.jalsario.premiumwallpapers.R;
import com.jalsario.premiumwallpapers.cropresize.Util;
import com.jalsario.premiumwallpapers.rvpn.Logger;
import com.jalsario.premiumwallpapers.util.TaskHelper;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmNotifReceiver extends BroadcastReceiver {

	/**
	 * These fields are built from the application instance when a broadcast arrives, not from
	 * the context given to onReceive.
	 */
	Context c;
	String TAG = "AlarmNotifReceiver";
	
	StatCatcher sc;
	int favoriteCategory = 0;
	@Override
	public void onReceive(Context context, Intent intent) {
		c = OurApplication.getInstance();
		sc = StatCatcher.getStat(c);
		if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			long time  = sc.getNotficationTime();
			// The two-notification cap and the time check apply only to connectivity broadcasts;
			// other broadcasts skip both.
			if(sc.getNotificationCount() < 2){
				// A stored time still in the future is set again as the alarm; a past time fires
				// the notification now.
				if(time > System.currentTimeMillis()){
					StatCatcher.setAlarmNotificationTime(time);
				}else{
					showNotification();
				}
			}
		}else{
			showNotification();
		}
	}
	
	
	private void showNotification(){
		ArrayList<Long> idsLikes = Utils.getListOfWallPapersLiked(c);
		ArrayList<String> urlsLikes = Utils.getLikedUrls(c);
		ArrayList<WallPaper> likeWall = Utils.getLikedWall(idsLikes, urlsLikes);
		
		favoriteCategory = Utils.getFavoritesCategory(likeWall, c);
		
		
		String CatURL;
		// Category 0 means no favorite and selects the all-categories URL; page 1 is requested in
		// both cases.
		if(favoriteCategory == 0){
			CatURL = OurApplication.getInstance().getServerConfig().getAllCategoriesUrl(1);
		}else{
			CatURL = OurApplication.getInstance().getServerConfig().getOneCategoryUrl(favoriteCategory,1);
		}
		
		
		TaskHelper.execute(new AsyncTask<String, Void, String>(){

			@Override
			protected String doInBackground(String... params) {
				String response = null;
				try {
					response = Utils.safeHttpGet(params[0], c);
				
				} catch (Exception e) {
					e.printStackTrace();
				}
				return response;
			}
			
			@Override
			protected void onPostExecute(String response) {
				super.onPostExecute(response);
				JSONObject jo_wall = null;
				ArrayList<WallPaper> randomWallpapers = new ArrayList<WallPaper>();
				// A null or empty response defers the reminder by a day.
				if(response != null && !response.equals("")){
					
				try {
					jo_wall = new JSONObject(response);
					
					
					Random r = new Random();
					
					
					// The array name is read from a string resource rather than written here.
					JSONArray newWallpapers = jo_wall.getJSONArray(OurApplication.Res.getString(R.string.section_new));
					// The two indices are drawn independently and may be equal. An empty array is
					// skipped, as nextInt(0) would throw.
					if (newWallpapers.length() > 0) {
						Utils.wallFromJSON(newWallpapers, randomWallpapers, new int[]{r.nextInt(newWallpapers.length()), r.nextInt(newWallpapers.length())});
					}
					
					
					// With fewer than two parsed wallpapers nothing is shown and no reminder is
					// rescheduled.
					if(randomWallpapers.size() >= 2){
						String url_image_0 = randomWallpapers.get(0).getThumbnail();
						String url_image_1 = randomWallpapers.get(1).getThumbnail();
						
						
						Logger.d("url_image_0 " + url_image_0);
						Logger.d("url_image_1 " + url_image_1);
						showNotification(url_image_0, url_image_1);
					}
				}catch (JSONException e) {
					Logger.e("error pars json: "+response);
					sc.remindOneDayLater();
				}
				
				}else{
					
					sc.remindOneDayLater();
				}
				
			}
			
		},CatURL);

		
		
	}
	
	private void showNotification(final String url0, final String url1){
		
		Logger.d("send notification,  url0 " + url0 + " url1 " + url1);
		
		// The downloads run one after the other: the second starts from the first's onPostExecute,
		// so both bitmaps are available when joinImages runs.
		TaskHelper.execute(new AsyncTask<String, Void, Bitmap>(){

			@Override
			protected Bitmap doInBackground(String... params) {
				return getBitmapFromUrl(params[0]);
			}
			
			@Override
			protected void onPostExecute(Bitmap result0) {
				super.onPostExecute(result0);
				
				
				
				TaskHelper.execute(new AsyncTask<String, Void, Bitmap>() {

					@Override
					protected Bitmap doInBackground(String... params) {
						return getBitmapFromUrl(params[0]);
					}

					@Override
					protected void onPostExecute(Bitmap result1) {
						super.onPostExecute(result1);
						// getBitmapFromUrl returns null on any failure; a null joined image defers
						// the reminder by a day instead of posting.
						final Bitmap image = Util.joinImages(result0, result1);
						
						if(image == null){
							sc.remindOneDayLater();
						}else{
							
							NotificationManager nm = (NotificationManager) c
									.getSystemService(Context.NOTIFICATION_SERVICE);
							String title = c.getString(R.string.app_name);
							String text = c.getString(R.string.check_new_wallpapers);
							final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
									c).setContentTitle(title).setAutoCancel(true)
									.setContentText(text);
							
							// Lollipop and later get a dedicated notification icon, older versions
							// the launcher icon.
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
							    mBuilder.setSmallIcon(R.drawable.icon_notification);
							} else {
							    mBuilder.setSmallIcon(R.drawable.ic_launcher);
							}
							
							NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
							bigPicStyle.setBigContentTitle(title);
							bigPicStyle.setSummaryText(text);
							
							
							bigPicStyle.bigPicture(image);
							
							mBuilder.setStyle(bigPicStyle);
							Intent notificationIntent = new Intent(c,
									MainActivity.class);
							notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// MainActivity receives the favorite category and a flag marking the
							// launch as from the notification; FLAG_UPDATE_CURRENT replaces these
							// extras on an existing PendingIntent.
							notificationIntent.putExtra("run_category", favoriteCategory);
							notificationIntent.putExtra("is_from_notification", true);
							PendingIntent startApp = PendingIntent
									.getActivity(c, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							mBuilder.setContentIntent(startApp);

							// The fixed id 10 makes each new notification replace the previous one
							// instead of stacking.
							nm.notify(10, mBuilder.build());
							sc.setNotificationCount(sc.getNotificationCount() + 1);
							Logger.d("count "+sc.getNotificationCount());
							
							setNextTimeNotification();
							
						}
						
					}

				}, url1);
				
			}
			
		},url0);

	}
	
	/**
	 * Called only after a notification is posted; the next time is set through
	 * StatCatcher.setTwoWeekNotification.
	 */
	private void setNextTimeNotification(){
		Logger.d("nextTime notification");
		sc.setTwoWeekNotification();
		

	}
	
	
	/**
	 * Returns null on any failure, including a malformed URL, a network error or an image that
	 * cannot be decoded.
	 */
	private Bitmap getBitmapFromUrl(String imageurl) { 
	  Bitmap bitmap = null;
	  try {
	    URL url = new URL(imageurl);
	    InputStream in = url.openStream();
	    bitmap = BitmapFactory.decodeStream(in);
	    in.close();
	  } 
	  catch (Exception e) {
		Logger.e(e.getMessage());
	    e.printStackTrace();
	  }
	  
	  return bitmap;

	}
}
