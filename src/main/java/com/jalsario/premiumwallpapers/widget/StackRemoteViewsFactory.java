/*
 * Supplies the views of a stacked collection widget from the saved wallpaper list. The constructor
 * loads the list from NewWallpapers, and onCreate copies it into WidgetItem objects. getViewAt
 * downloads the thumbnail for one position and attaches a fill-in intent carrying that position.
 * onDataSetChanged reloads the list, and getCount and getViewAt both read that same list, so they
 * stay in step.
 */
package com.jalsario.premiumwallpapers.widget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.jalsario.premiumwallpapers.R;
import com.jalsario.premiumwallpapers.rvpn.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
  private Context mContext;
  private List<WidgetItem> mWidgetItems = new ArrayList<WidgetItem>();
  NewWallpapers storage;
  /**
   * This list is read by getCount and getViewAt and replaced by onDataSetChanged, while
   * mWidgetItems is built only in onCreate.
   */
  ArrayList<String[]> data;

  public StackRemoteViewsFactory(Context context, Intent intent) {
    mContext = context;
    storage = new NewWallpapers(mContext);
    data = storage.loadDatafromStorage();
    Logger.e("QTY Photos1: " + data.size());
    intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
  }

  @Override
  public void onCreate() {
    String[] currImg;
    for (int i = 0; i < data.size(); i++){
      currImg = data.get(i);
      // Each WidgetItem gets the id, thumbnail URL and page URL; the medium URL is not passed.
      mWidgetItems.add(new WidgetItem(currImg[0], currImg[1], currImg[2]));
    }


    try{
      Thread.sleep(3000);
    }catch (InterruptedException e1){
      e1.printStackTrace();
    }
  }

  @Override
  public RemoteViews getViewAt(int position) {
    // position will always range from 0 to getCount() - 1. We construct a
    // RemoteViews object and set the image for the BitmapView from the
    // url.
    RemoteViews rv = new RemoteViews(mContext.getPackageName(),  R.layout.widget_stack_item);

    String[] currEntry;
    Bitmap bitmap;
    // The framework calls getViewAt off the main thread, so the synchronous download is allowed.
    // Any failure, including a position outside the list, is printed, and the view is returned
    // without a bitmap.
    try {

      currEntry = data.get(position);
      URL thumb_u = new URL(currEntry[1]);
      InputStream thumb_in = (InputStream) thumb_u.getContent();
      bitmap = BitmapFactory.decodeStream(thumb_in);
      thumb_in.close();
      rv.setImageViewBitmap(R.id.image, bitmap);


    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception e){
      e.printStackTrace();
    }

    // Setting on click fill in intent
    Bundle extras = new Bundle();
    // The fill-in intent is merged with the pending intent template the host sets on the
    // collection, so a tap delivers this position under this extra key.
    extras.putInt("com.example.android.stackwidget.EXTRA_ITEM", position);
    Intent fillInIntent = new Intent();
    fillInIntent.putExtras(extras);
    rv.setOnClickFillInIntent(R.id.image, fillInIntent);

    try{
      System.out.println("Loading view " + position);
      Thread.sleep(500);
    }catch (InterruptedException e){
      e.printStackTrace();
    }
    return rv;
  }

  @Override
  public void onDestroy() {
    mWidgetItems.clear();
  }

  @Override
  public int getCount() {
    return data.size();
  }

  @Override
  public RemoteViews getLoadingView() {
    // Returning null lets the host show its default loading view.
    return null;
  }

  @Override
  public int getViewTypeCount() {
    return 1;
  }

  @Override
  public long getItemId(int position) {
    // The id of each item is its position in data.
    return position;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public void onDataSetChanged() {
    // Runs when the widget's data is marked as changed, and picks up whatever NewWallpapers last
    // saved.
    data = storage.loadDatafromStorage();
    Logger.e("QTY Photos at dataChange: " + data.size());
  }
}
