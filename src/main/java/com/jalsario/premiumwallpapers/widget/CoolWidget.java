/*
 * Home screen widget that shows one new wallpaper thumbnail at a time and opens that wallpaper
 * when tapped. onUpdate starts UpdateService, whose onStart runs buildUpdate, which launches
 * DataReceiverAsync to fetch and save the latest list. That task then calls back updateUI on a
 * background executor. updateUI loads the saved list, picks the first entry whose id is not in the
 * shown-history string kept in default preferences, draws its thumbnail, records its id and sets a
 * click broadcast. onReceive turns that broadcast into a NewWallpaperZoom launch carrying the
 * entry's id, url and med extras.
 */
package com.jalsario.premiumwallpapers.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.jalsario.premiumwallpapers.R;
import com.jalsario.premiumwallpapers.base.NewWallpaperZoom;
import com.jalsario.premiumwallpapers.rvpn.Logger;
import com.jalsario.premiumwallpapers.util.TaskHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class CoolWidget extends AppWidgetProvider {

  public static String ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";
  Boolean mIsLargeLayout = false;

  public static class UpdateService extends Service implements BackMethodInterface {
    ArrayList<String[]> data;
    RemoteViews updateViews;
    private SharedPreferences prefs;
    /**
     * Key of the comma-separated history of ids already shown. It lives in the same default
     * preferences file that NewWallpapers uses, under a different key.
     */
    private String nameStorage = "newWallsAtJson";

    @Override
    public void onStart(Intent intent, int startId) {
      buildUpdate(this);
    }

    /**
     * The task's onPostExecute is posted to the main thread and only then starts updateUI, so prefs
     * and updateViews are assigned here before updateUI can run.
     */
    public void buildUpdate(Context context) {
      TaskHelper.execute(new DataReceiverAsync(context, this));
      prefs = PreferenceManager.getDefaultSharedPreferences(this);
      updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);
    }

    @Override
    public void updateUI() {
      Logger.e("FIRE on Update UI");
      int newWallID, indexOfArr;
      Boolean alreadyShown = false, allShowed = true;

      NewWallpapers storage = new NewWallpapers(this);
      data = storage.loadDatafromStorage(); // get Data from StoragePreference
      // Nothing is saved yet, or every row was filtered out, so the widget is left unchanged.
      if (data.isEmpty()) {
        return;
      }
      // Holds the history plus one spare slot at the end, where the id chosen below is written.
      int[] showedWalls = getShowedWalls();

      indexOfArr = 0;
      // getShowedWalls always returns at least one slot, so this scan always runs.
      if (showedWalls.length > 0) {
        for (int i = 0; i < data.size(); i++) {
          // A non-numeric id throws NumberFormatException, which nothing here catches.
          int currentKey = Integer.parseInt(data.get(i)[0]);
          alreadyShown = false;

          for (int j = 0; j < showedWalls.length; j++){
            if (showedWalls[j] == currentKey) alreadyShown = true; // compare all new walls with arr of history
          }
          // The first entry not in the history wins, so the order of the list from the server
          // decides what is shown next.
          if (!alreadyShown) {
            indexOfArr = i;
            allShowed = false;
            break;
          }
        }
      }

      String[] firstImg = data.get(indexOfArr);

      newWallID = Integer.parseInt(firstImg[0]);
      String imgThumb = firstImg[1];
      String imgUrl = firstImg[2];

      // Every entry has been shown, so indexOfArr stays 0 and the history restarts with just this
      // id. With history 5,9 and saved ids 5 and 9, id 5 is shown and the history becomes 5.
      if (allShowed) {
        showedWalls = new int[1];
      }
      Logger.e("ID: " + newWallID + "| IMAGE URL: " + imgThumb);

      try {
        // This runs on a background executor, so the blocking download is allowed here. On failure
        // the exception is printed, the widget is still updated without a new bitmap, and the id
        // is still recorded below.
        URL thumb_u = new URL(imgThumb);
        InputStream thumb_in = thumb_u.openStream();
        Bitmap bitmap = BitmapFactory.decodeStream(thumb_in);
        thumb_in.close();
        this.updateViews.setImageViewBitmap(R.id.image, bitmap);

      } catch (MalformedURLException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }

      // Example: history 5,9 loads as [5, 9, 0], the new id 12 fills the last slot, and 5,9,12 is
      // saved.
      showedWalls[showedWalls.length-1] = newWallID;
      saveShowedWalls(showedWalls);

      Intent active = new Intent(this, CoolWidget.class);
      active.setAction(ACTION_WIDGET_RECEIVER);
      // onReceive reads the id back as a String
      active.putExtra("id", String.valueOf(newWallID));
      active.putExtra("url", imgUrl);

      active.putExtra("med", firstImg[3]);
      // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras,
      // so a tap carries the entry shown last.
      PendingIntent actionPendingIntent = PendingIntent.getBroadcast(this, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);
      this.updateViews.setOnClickPendingIntent(R.id.image, actionPendingIntent);

      ComponentName thisWidget = new ComponentName(this, CoolWidget.class);
      AppWidgetManager manager = AppWidgetManager.getInstance(this);
      // Updating by ComponentName applies the same views to every placed instance of this widget.
      manager.updateAppWidget(thisWidget, updateViews);
    }

    @Override
    public IBinder onBind(Intent intent) {
      return null;
    }

    private void saveShowedWalls(int[] inputArr){
      // Joins the ids with commas; the commit below writes synchronously.
      String data = implodeArray(inputArr, ",");
      Logger.e("----Saving...--- Data: " + data);
      prefs.edit().putString(nameStorage, data).commit();
    }

    private int[] getShowedWalls() {
      // Parses the stored history into an array one slot longer than the list, leaving the last
      // slot 0 for the caller. With nothing stored, it returns a single zero slot.
      String data = prefs.getString(nameStorage, null);
      int[] intArray;
      if (data == null) {
        intArray = new int[1];
      } else {
        String[] split_up = data.split(",");
        intArray = new int[split_up.length+1];
        for (int i = 0; i < split_up.length; i++) {
          intArray[i] = Integer.parseInt(split_up[i]);
        }
      }
      return intArray;
    }
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    // Only starts the service; the refresh itself happens later, after the network fetch.
    context.startService(new Intent(context, UpdateService.class));
    Logger.e("FIRE at BU");
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    if (ACTION_WIDGET_RECEIVER.equals(action)) {
      Intent intn = new Intent(context, NewWallpaperZoom.class);
      intn.putExtra("id", intent.getStringExtra("id"));
      intn.putExtra("url", intent.getStringExtra("url"));
      intn.putExtra("med", intent.getStringExtra("med"));
      // A receiver has no activity task, so starting an activity from it needs
      // FLAG_ACTIVITY_NEW_TASK.
      intn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intn);
    }
    // Runs for every action, so the standard widget broadcasts still reach onUpdate.
    super.onReceive(context, intent);
  }

  /**
   * Joins the values with the glue string: [5, 9, 12] with "," gives "5,9,12", and an empty array
   * gives "".
   */
  public static String implodeArray(int[] inputArray, String glueString) {
    String output = "";

    if (inputArray.length > 0) {
      StringBuilder sb = new StringBuilder();
      sb.append(inputArray[0]);

      for (int i = 1; i < inputArray.length; i++) {
        sb.append(glueString);
        sb.append(inputArray[i]);
      }
      output = sb.toString();
    }
    return output;
  }

}
