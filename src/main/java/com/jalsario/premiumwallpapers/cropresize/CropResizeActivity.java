package com.jalsario.premiumwallpapers.cropresize;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jalsario.premiumwallpapers.R;
import com.jalsario.premiumwallpapers.util.MyImageViewTouch;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * Sets a wallpaper (extras: int "id", image "url"). The image is shown under a frame of the
 * screen's shape; the user moves and zooms the image, then sets either the framed part or the
 * whole image through AsyncWallpaperGetterCropperSetter, which closes the screen.
 */
public class CropResizeActivity extends AppCompatActivity implements View.OnClickListener {

    private MyImageViewTouch image;
    private View frame;
    private View setCropped, setWhole;
    private Bitmap bitmap;
    private boolean asyncGoing;

    // Picasso keeps targets weakly
    private final Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap loaded, Picasso.LoadedFrom from) {
            bitmap = loaded;
            image.setImageBitmap(loaded);
            image.post(new Runnable() {
                @Override
                public void run() {
                    placeFrame();
                }
            });
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Toast.makeText(CropResizeActivity.this, R.string.new_sharing_downloading_file_error_text,
                    Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_resize);
        image = (MyImageViewTouch) findViewById(R.id.crop_image);
        image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        frame = findViewById(R.id.crop_frame);
        setCropped = findViewById(R.id.crop_set);
        setWhole = findViewById(R.id.crop_set_whole);
        setCropped.setOnClickListener(this);
        setWhole.setOnClickListener(this);
        Picasso.with(this).load(getIntent().getStringExtra("url")).into(target);
    }

    /** The largest frame of the screen's shape inside the shown image, centred on it. */
    private void placeFrame() {
        RectF shown = image.getBitmapRect();
        float ratio = (float) Util.GetScreenWidth(this) / Util.GetScreenHeight(this);
        float width = Math.min(shown.width(), shown.height() * ratio);
        float height = width / ratio;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.round(width), Math.round(height));
        params.leftMargin = Math.round(shown.centerX() - width / 2);
        params.topMargin = Math.round(shown.centerY() - height / 2);
        frame.setLayoutParams(params);
        setCropped.setEnabled(true);
        setWhole.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        if (asyncGoing) {
            return;
        }
        boolean shouldCrop = v == setCropped;
        // the frame in the coordinates of the shown image, whose size the task scales from
        RectF shown = image.getBitmapRect();
        Rect crop = new Rect(frame.getLeft() - Math.round(shown.left), frame.getTop() - Math.round(shown.top),
                frame.getRight() - Math.round(shown.left), frame.getBottom() - Math.round(shown.top));
        crop.intersect(0, 0, Math.round(shown.width()), Math.round(shown.height()));
        setAsyncGoing(true);
        AsyncWallpaperGetterCropperSetter task = new AsyncWallpaperGetterCropperSetter(this, shouldCrop,
                Math.round(shown.width()), Math.round(shown.height()), crop, getIntent().getIntExtra("id", 0));
        // a cropped image has the screen's shape
        task.setFixed(shouldCrop);
        task.execute(bitmap);
    }

    void setAsyncGoing(boolean asyncGoing) {
        this.asyncGoing = asyncGoing;
        image.setTouchEnabled(!asyncGoing);
    }
}
