/*
 * Shows a menu screen whose buttons open the auto-wallpaper settings, HTML info dialogs for about
 * and contacts, a share chooser, and a yes/no prompt about enjoying the app, plus one
 * cross-promotion ad tile filled from CrossPromo. onCreate wires every button to the single
 * onClick switch. It also decides whether the prompt is visible from two default-preference
 * values, which the "no thanks" buttons of the follow-up dialogs rewrite through hideDialog to
 * snooze the prompt. The liked-wallpaper list from the launching intent only tells the settings
 * screen whether any likes exist.
 */
package com.jalsario.premiumwallpapers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.plus.PlusOneButton;
import com.welnora.crosspromo.CrossPromo;
import com.welnora.crosspromo.SimpleAdItem;
import com.jalsario.premiumwallpapers.base.Utils;
import com.jalsario.premiumwallpapers.livewallpaper.AutoWallpaperPreference;
import com.jalsario.premiumwallpapers.rvpn.Logger;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RightMenuActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "RightMenuActivity";

    private View enjoyView;

    /**
     * Stays null when the intent lacks the liked_walls extra; openAutoWallpaper checks for that.
     */
    private ArrayList<Integer> wallPapersLiked;

    /**
     * Holds only the latest info dialog; the rating and feedback dialogs are never stored here, so
     * onStop does not dismiss them.
     */
    private AlertDialog dialog;

    @Override
    protected void onResume() {
        super.onResume();
        YandexMetrica.onResumeActivity(this);
    }

    @Override
    protected void onPause() {
        YandexMetrica.onPauseActivity(this);
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getIntent() != null) {
            wallPapersLiked = getIntent().getIntegerArrayListExtra("liked_walls");
        }

        enjoyView = findViewById(R.id.enjoy_layout);
        findViewById(R.id.lw_settings_btn).setOnClickListener(this);
        findViewById(R.id.about_app_btn).setOnClickListener(this);
        findViewById(R.id.share_app_btn).setOnClickListener(this);
        findViewById(R.id.yes_btn).setOnClickListener(this);
        findViewById(R.id.no_btn).setOnClickListener(this);
        findViewById(R.id.contact_us_btn).setOnClickListener(this);

        // The mere presence of key kns, whatever its value, hides the prompt for good; nothing in
        // this class writes that key.
        boolean isNeverShow = PreferenceManager.getDefaultSharedPreferences(this).contains("kns");
        // The prompt is visible only when the snooze period has passed and kns is absent.
        enjoyView.setVisibility(isShowEnjoyItem() && !isNeverShow ? View.VISIBLE : View.GONE);

        final View adView = findViewById(R.id.adView);
        adView.setBackgroundResource(R.drawable.menu_item_bg);

        // With no ad available, the slot is collapsed to zero height rather than set to GONE, and
        // no listeners are attached.
        final SimpleAdItem item = CrossPromo.GetSimpleRandomAd();
        if (item == null) {
            adView.getLayoutParams().height = 0;
        } else {
            final ImageView appIcon = (ImageView) adView.findViewById(R.id.appIcon);
            final ImageView promoView = (ImageView) adView.findViewById(R.id.promoView);
            final ImageView bigPromo = (ImageView) adView.findViewById(R.id.bigPromo);
            final TextView appNameView = (TextView) adView.findViewById(R.id.appName);
            final RatingBar ratingBar = (RatingBar) adView.findViewById(R.id.ratingBar);
            final TextView labelView = (TextView) adView.findViewById(R.id.label);

            appNameView.setTextColor(Color.parseColor("#7D7D7D"));
            labelView.setTextColor(Color.parseColor("#7D7D7D"));
            // Which promo image loads depends on which ImageView the layout leaves visible. If
            // both are visible, both load, the height is set twice and two impressions are
            // tracked.
            if (promoView.getVisibility() == View.VISIBLE) {
                adView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                Glide.with(this).load(item.getStandartImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(promoView);
                CrossPromo.TrackImpression(item.getId(), item.getStandartImageUrl());
            }
            if (bigPromo.getVisibility() == View.VISIBLE) {
                adView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                Glide.with(this).load(item.getBigImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(bigPromo);
                CrossPromo.TrackImpression(item.getId(), item.getBigImageUrl());
            }
            labelView.setText(item.getStandartLabel());
            Glide.with(this).load(item.getAppIconUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(appIcon);
            // A fixed 4.3 rating is shown for every ad; it is not read from the item.
            ratingBar.setRating(4.3f);
            ratingBar.setStepSize(0.1f);
            try {
                // Layers 2, 1 and 0 are the progress, secondary-progress and background layers of
                // the stock rating drawable. When the drawable is not a LayerDrawable, the cast
                // throws and the whole drawable is tinted in the catch instead.
                LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
                stars.getDrawable(2).setColorFilter(Color.parseColor("#ffc500"), PorterDuff.Mode.SRC_ATOP);
                stars.getDrawable(1).setColorFilter(Color.parseColor("#EEEEEE"), PorterDuff.Mode.SRC_ATOP);
                stars.getDrawable(0).setColorFilter(Color.parseColor("#EEEEEE"), PorterDuff.Mode.SRC_ATOP);
            } catch (ClassCastException e) {
                DrawableCompat.setTint(ratingBar.getProgressDrawable(),
                        getResources().getColor(R.color.gplus_color_1));
            }
            appNameView.setText(item.getAdName());

            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is attributed to the standard image URL only while promoView is
                    // visible; in every other case it goes to the big image URL, even if bigPromo
                    // is hidden too.
                    if (promoView.getVisibility() == View.VISIBLE) {
                        CrossPromo.TrackClick(item, item.getStandartImageUrl());
                    } else {
                        CrossPromo.TrackClick(item, item.getBigImageUrl());
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        // Ids not listed in the switch fall through with no action.
        int id = v.getId();
        switch (id) {
            case R.id.lw_settings_btn:
                openAutoWallpaper();
                break;
            case R.id.about_app_btn:
                openInfo(R.string.info_text);
                break;
            case R.id.share_app_btn:
                openShareApp();
                break;
            case R.id.no_btn:
                processNoBtn();
                break;
            case R.id.yes_btn:
                processYesBtn();
                break;
            case R.id.contact_us_btn:
                openInfo(R.string.contacts_text);
                break;

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The up arrow enabled in onCreate simply closes this activity.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The null and isShowing checks cover the cases where no info dialog was ever opened or
        // the user already closed it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void openShareApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text));
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
    }

    private void openInfo(int stringResId) {
        // Inflated with a null parent because the dialog supplies the container. The resource
        // string is parsed as HTML, and LinkMovementMethod makes its links tappable.
        TextView message = (TextView) LayoutInflater.from(this).inflate(R.layout.info_textview, null);
        message.setText(Html.fromHtml(getString(stringResId)));
        message.setMovementMethod(LinkMovementMethod.getInstance());
        dialog = new AlertDialog.Builder(this)
                .setView(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void processYesBtn() {
        View rate = LayoutInflater.from(this).inflate(R.layout.rating_settings_dialog, null);
        PlusOneButton plusOneButton = (PlusOneButton) rate.findViewById(R.id.plus_one_button);
        String appURL = "https://play.google.com/store/apps/details?id=com.jalsario.premiumwallpapers";

        // The Play Store URL is fixed to this app's package and passed with request code 0.
        plusOneButton.initialize(appURL, 0);
        AlertDialog.Builder rateDialog = new AlertDialog.Builder(this);
        rateDialog.setView(rate);

        rateDialog.setPositiveButton(R.string.ok_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.jalsario.premiumwallpapers"));
                startActivity(myIntent);
            }
        });

        rateDialog.setNegativeButton(R.string.no_thanks,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Snoozes the prompt for 14 days, 1000*60*60*24*14 = 1,209,600,000 ms,
                        // computed in int arithmetic and then widened to long.
                        hideDialog(1000 * 60 * 60 * 24 * 14);
                        // Hides the prompt right away instead of waiting for the next onCreate to
                        // re-check the preferences.
                        enjoyView.setVisibility(View.GONE);
                    }
                });

        rateDialog.create().show();
    }

    private void processNoBtn() {
        View feedback = LayoutInflater.from(this).inflate(R.layout.feedback_dialog, null);
        AlertDialog.Builder feedbackDialog = new AlertDialog.Builder(this);
        feedbackDialog.setView(feedback);

        feedbackDialog.setPositiveButton(R.string.ok_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Utils.initEmailIntent(RightMenuActivity.this);
            }
        });

        feedbackDialog.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 21 days is 1,814,400,000 ms, still under the int maximum of 2,147,483,647. A
                // longer period written the same int way, such as 25 days, would overflow to a
                // negative value.
                hideDialog(1000 * 60 * 60 * 24 * 21);
                enjoyView.setVisibility(View.GONE);
            }
        });

        feedbackDialog.create().show();
    }

    /**
     * Stores the current time and the wait length that isShowEnjoyItem later compares against. It
     * uses two separate editors, each applied asynchronously.
     */
    private void hideDialog(long timeToWait) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putLong("pref_last_dialog_showed_time", System.currentTimeMillis()).apply();
        prefs.edit().putLong("pref_time_to_wait", timeToWait).apply();
    }

    /**
     * With neither key set, both values read as 0, so the elapsed time is the full epoch millis
     * and the prompt shows. Example: after a 14-day snooze the prompt returns once more than
     * 1,209,600,000 ms have passed; exactly equal still hides it.
     */
    private boolean isShowEnjoyItem() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        long lastSeen = prefs.getLong("pref_last_dialog_showed_time", 0);
        long timeToWait = prefs.getLong("pref_time_to_wait", 0);
        long timeFromLastShowed = System.currentTimeMillis() - lastSeen;
        if (timeFromLastShowed > timeToWait) {
            return true;
        }
        return false;
    }

    private void openAutoWallpaper() {
        Intent intent = new Intent();
        intent.setClass(this, AutoWallpaperPreference.class);
        // Passes only a boolean, false when the extra was missing or the list is empty.
        intent.putExtra("is_has_liked", wallPapersLiked != null && !wallPapersLiked.isEmpty());
        startActivity(intent);
    }

    /**
     * Draws a uniform index with a fresh Random; an empty list makes nextInt throw
     * IllegalArgumentException.
     */
    private BannerEntity chooseRandomBanner(List<BannerEntity> list) {
        Random random = new Random();
        int num = random.nextInt(list.size());
        return list.get(num);
    }

    /**
     * Pairs a banner filename with its Google Play URL, read from the JSON keys filename and url.
     */
    private static final class BannerEntity {
        private static final String FILENAME_KEY = "filename";
        private static final String GOOGLE_PLAY_URL_KEY = "url";

        public String filename;
        public String googlePlayUrl;

        /**
         * Always returns a non-null entity, and a null object leaves both fields null. getString
         * throws on a missing key, so an absent filename also leaves googlePlayUrl unset, while an
         * absent url keeps the filename already read; either way the error is only logged.
         */
        public static BannerEntity initWithJson(JSONObject object) {
            BannerEntity entity = new BannerEntity();
            if (object != null) {
                try {
                    entity.filename = object.getString(FILENAME_KEY);
                    entity.googlePlayUrl = object.getString(GOOGLE_PLAY_URL_KEY);
                } catch (JSONException e) {
                    Logger.e("Error creating BannerEntity from json", e);
                }

            }
            return entity;
        }
    }
}
