/*
 * Fetches the newest wallpaper list for the widget in the background. doInBackground checks
 * connectivity, downloads JSON from the widget URL, filters the rows and turns each kept row into
 * four strings: id, thumbnail URL, full image URL and medium URL. onPostExecute, back on the main
 * thread, saves the list through NewWallpapers and then queues the callback's updateUI on
 * AsyncTask.SERIAL_EXECUTOR. A false result skips both steps.
 */
package com.jalsario.premiumwallpapers.widget;

import android.content.Context;
import android.os.AsyncTask;

import com.jalsario.premiumwallpapers.HttpRequest;
import com.jalsario.premiumwallpapers.base.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataReceiverAsync extends AsyncTask<String, Void, Boolean> {

  Context mContext;
  ArrayList<String[]> data;
  BackMethodInterface callback;
  /**
   * Read when the task is created; doInBackground never reads the urls passed to execute.
   */
  String url = WidgetConfig.getUrlUpdateWidget();
  public static final String BOYS_CATEGORY_TO_FILTER = "23";
  public static final String GIRLS_CATEGORY_TO_FILTER = "16";
  public static final String ARMY_CATEGORY_TO_FILTER = "30";

  public DataReceiverAsync(Context c, BackMethodInterface callback) {
    this.mContext = c;
    this.data = new ArrayList<>();
    this.callback = callback;
  }

  @Override
  protected Boolean doInBackground(String... urls) {
    if (!Utils.isOnline(mContext, false)) {
      // Offline returns false, so nothing is saved and the widget keeps its last state.
      return false;
    }

    String jsonStr = "";

    try {
      // On failure jsonStr stays "", parsing throws, and false keeps the saved list.
      jsonStr = Utils.safeHttpGet(url, mContext);
    } catch (HttpRequest.HttpRequestException e1) {
      e1.getStackTrace();
    }

    try {
      JSONArray array = new JSONArray(jsonStr);

        for (int i = 0; i < array.length(); i++){
          JSONObject row = array.getJSONObject(i);
          // Skips rows without an id or url, and rows whose url contains any of the three filter
          // strings anywhere, not only as a whole path segment.
          if (!row.isNull("id") && !row.isNull("url") && !row.getString("url").contains(BOYS_CATEGORY_TO_FILTER) && !row.getString("url").contains(GIRLS_CATEGORY_TO_FILTER) && !row.getString("url").contains(ARMY_CATEGORY_TO_FILTER)){

              String[] entry = new String[]{
                  row.getString("id"),                                 // ID
                  "http://" + row.getString("url").replace(" ", "%20") + "thumbs/" + row.getString("file").replace(" ", "%20"), // URL
                  "http://" + row.getString("url").replace(" ", "%20") + row.getString("file").replace(" ", "%20"),             // URL PAGE
                  "http://" + row.getString("url").replace(" ", "%20") + "med/" + row.getString("file").replace(" ", "%20"),   // URL MED
              };
              this.data.add(entry);

          }
        }


    } catch (JSONException e) {
      // A row without "file" throws here too, and nothing is saved.
      e.printStackTrace();
      return false;
    }

    // A valid but empty array also returns true; that saves an empty list, and updateUI then
    // returns early.
    return true;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    super.onPostExecute(result);
    if (result) {
      NewWallpapers storage = new NewWallpapers(mContext);
      storage.save(this.data); // Save Data to StoragePreference
      // updateUI fetches a thumbnail, so it runs off the main thread, one update at a time.
      AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
        @Override
        public void run() {
          callback.updateUI(); // LISTEN update UI
        }
      });
    }

    super.onPostExecute(result);
  }

}
