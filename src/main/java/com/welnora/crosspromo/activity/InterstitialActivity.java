/*
 * Shows one full-screen promotional image, loaded from the intent's "contentUrl" extra, and opens
 * the "referenceUrl" extra through an ACTION_VIEW intent when the image is tapped. A "cancelable"
 * boolean extra decides whether the dismiss view is hidden or closes the activity on tap.
 */
package com.welnora.crosspromo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welnora.crosspromo.R;

public class InterstitialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intestitial);

        Intent intent = getIntent();
        // Both extras are read once and captured by the click listener below; a missing extra
        // yields null.
        final String referenceUrl = intent.getStringExtra("referenceUrl");
        final String contentUrl = intent.getStringExtra("contentUrl");

        ImageView imageView = (ImageView) findViewById(R.id.contentView);
        View quitView = findViewById(R.id.dismissView);
        if (intent.getBooleanExtra("cancelable", false))
            quitView.setVisibility(View.GONE);
        else
            quitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        // DiskCacheStrategy.ALL keeps both the downloaded source and the resized result on disk,
        // so reopening the same ad does not download it again.
        Glide.with(this).load(contentUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW hands the URL to whatever app the system resolves for it, so the tap
                // leaves this activity running underneath.
                Intent inAppBrowserIntent = new Intent(Intent.ACTION_VIEW);
                inAppBrowserIntent.setData(Uri.parse(referenceUrl));
                startActivity(inAppBrowserIntent);
            }
        });
    }
}
