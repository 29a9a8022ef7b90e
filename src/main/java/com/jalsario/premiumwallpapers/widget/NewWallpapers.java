/*
 * Stores the widget's wallpaper list in the default shared preferences as one JSON array string.
 * Each entry is a four-string array of id, thumbnail, page URL and medium URL. save writes the
 * entries as objects with keys id, thumb, url and med, and loadDatafromStorage reads them back,
 * applying the category filter again. Every call goes to preferences, so readers see what the last
 * save committed.
 */
package com.jalsario.premiumwallpapers.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewWallpapers {

  private Context mContext;
  private SharedPreferences prefs;
  private String nameStorage = "newWallpapersData";

  public NewWallpapers(Context c){
    this.mContext = c;
    this.prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
  }

  public String[] getEntry(int position){
    // Reloads the whole list on each call, and a position past its end throws
    // IndexOutOfBoundsException.
    ArrayList<String[]> arr = loadDatafromStorage();
    return arr.get(position);
  }

  public ArrayList<String[]> loadDatafromStorage() {
    ArrayList<String[]> data = new ArrayList<>();
    String jsonStr = prefs.getString(nameStorage, null);
    // If nothing has been saved yet, the result is an empty list.
    if (jsonStr != null) {
      try {
        JSONArray array = new JSONArray(jsonStr);
        for (int i = 0; i < array.length(); i++){
          JSONObject row = array.getJSONObject(i);

          // Entries missing any key, or with a url folder containing a filtered category, are
          // dropped on load as well as on fetch; the file name is not checked, as on fetch.
          String folder = row.optString("url");
          folder = folder.substring(0, folder.lastIndexOf('/') + 1);
          if (!row.isNull("id") && !row.isNull("thumb") && !row.isNull("url") && !row.isNull("med") && !folder.contains(DataReceiverAsync.BOYS_CATEGORY_TO_FILTER) && !folder.contains(DataReceiverAsync.GIRLS_CATEGORY_TO_FILTER) && !folder.contains(DataReceiverAsync.ARMY_CATEGORY_TO_FILTER)){
            String[] entry = new String[]{
                row.getString("id"), // ID
                row.getString("thumb"), // URL
                row.getString("url").replace(" ", "%20"),   // URL PAGE
                row.getString("med"),  // URL MED
            };
            data.add(entry);
          }
        }
      } catch (JSONException e) {
        // Malformed JSON stops the loop, but entries parsed before the fault are still returned.
        e.printStackTrace();
      }
    }

    return data;
  }

  public void save(ArrayList<String[]> data){
    //Save data OBJECT[] from array to ArrayList<JSONObject>
    ArrayList<JSONObject> jsonArray = new ArrayList<>();
    String[] currEntry;
    try {
      for (int i = 0; i < data.size(); i++) {
        JSONObject json = new JSONObject();
        currEntry = data.get(i);
        json.put("id", currEntry[0]);
        json.put("thumb", currEntry[1]);
        json.put("url", currEntry[2]);
        json.put("med", currEntry[3]);

        jsonArray.add(json);
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }

    // ArrayList.toString puts each object's JSON text inside brackets, separated by ", ", and
    // JSONArray parses that back; an empty list stores []. commit writes synchronously, so the
    // updateUI that DataReceiverAsync queues afterwards reads the new list.
    prefs.edit().putString(nameStorage, jsonArray.toString()).commit();

  }

}
