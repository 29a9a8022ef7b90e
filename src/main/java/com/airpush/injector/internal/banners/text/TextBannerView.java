/*
 * Builds a full-size banner from a text creative: a colored background, an optional image at the
 * left, and a vertical column holding an optional title and an optional text line. The column is
 * placed to the right of the image through the image's generated id, so the image must be created
 * and given its id before the column's rules are set. If the creative has neither title nor text,
 * only the background and the image are added.
 */
package com.airpush.injector.internal.banners.text;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airpush.injector.internal.common.ViewUtils;

/**
 * Inside this class LayoutParams means RelativeLayout.LayoutParams, and the -1 passed to addRule
 * is RelativeLayout.TRUE.
 */
public class TextBannerView extends RelativeLayout {

    public TextBannerView(Context ctx, TextBannerCreative creative) {
        super(ctx);
        // dp is the result of dpToPx for one unit, and the sizes below are multiples of it, so the
        // image is 50 * dp square with 5 * dp margins on each side.
        int dp = ViewUtils.dpToPx(ctx, 1);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // background color fails the whole constructor.
        setBackgroundColor(Color.parseColor(creative.getBannerBackgroundColor()));

        ImageView imageView = null;

        if (creative.getImage() != null) {
            // Image specified
            imageView = new ImageView(ctx);
            imageView.setId(ViewUtils.generateViewId());
            int margin = 5 * dp;
            imageView.setAdjustViewBounds(true);
            imageView.setImageBitmap(ViewUtils.resizeBitmapForDpi(ctx, creative.getImage()));
            LayoutParams layoutParams = new LayoutParams(50 * dp, 50 * dp);
            layoutParams.setMargins(margin, margin, margin, margin);
            layoutParams.addRule(CENTER_VERTICAL, -1);
            layoutParams.addRule(ALIGN_PARENT_LEFT, -1);
            imageView.setLayoutParams(layoutParams);
            addView(imageView);
        }

        if ((creative.getTitle() != null) || (creative.getText() != null)) {
            LinearLayout linearLayout = new LinearLayout(ctx);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            LayoutParams rl = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rl.addRule(CENTER_VERTICAL, -1);
            linearLayout.setLayoutParams(rl);

            // Image specified
            if (imageView != null) {
                // rl is the same object already set on the column, so a rule added here still
                // takes effect when the layout is measured.
                rl.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
            }

            if (creative.getTitle() != null) {
                TextView tv = new TextView(ctx);
                tv.setId(ViewUtils.generateViewId());
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                LayoutParams t = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                t.addRule(CENTER_HORIZONTAL, -1);
                tv.setLayoutParams(t);
                tv.setTextColor(Color.parseColor(creative.getTextColor()));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv.setMaxLines(1);
                tv.setText(creative.getTitle());
                linearLayout.addView(tv);
            }

            if (creative.getText() != null) {
                TextView tv = new TextView(ctx);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                LayoutParams t = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                t.addRule(CENTER_HORIZONTAL, -1);
                // Only the lower line gets top and right margins, which spaces it below the title.
                t.setMargins(0, ViewUtils.dpToPx(ctx, 5), ViewUtils.dpToPx(ctx, 5), 0);
                tv.setLayoutParams(t);
                tv.setTextColor(Color.parseColor(creative.getTextColor()));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tv.setMaxLines(1);
                tv.setText(creative.getText());
                linearLayout.addView(tv);
            }
            addView(linearLayout);
        }
    }
}
