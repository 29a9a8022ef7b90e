/*
 * Builds a horizontal strip of filter buttons, one per style code, each showing the thumbnail
 * rendered in that style, and tracks the selected one. The constructor fills the strip at once
 * through bindStuff, which also selects the no-filter button. A click highlights that button,
 * clears the rest, stores its style code and passes it to the listener.
 */
package com.jalsario.premiumwallpapers.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.Ragnarok.BitmapFilter;

import com.jalsario.premiumwallpapers.R;

public class FilterProvider {

    private static final int selected_color_bg = R.color.selected_color_bg;
    /**
     * These are style codes for BitmapFilter.changeStyle, 0 for none. Entry i is paired with filter_names[i]
     * and filter_buttons[i].
     */
    public static final int
            filters[] = new int[]{0, 9, 1, 8, 12, 13, 5, 10, 17};
    public static final int filter_names[] = new int[]{
            R.string.NONE_STYLE,
            R.string.BLOCK_STYLE,
            R.string.GRAY_STYLE,
            R.string.INVERT_STYLE,
            R.string.LIGHT_STYLE,
            R.string.LOMO_STYLE,
            R.string.NEON_STYLE,
            R.string.OLD_STYLE,
            R.string.SKETCH_STYLE
    };
    /**
     * Holds a style code from filters, not an index, so BLOCK_STYLE is stored as 9, not 1.
     */
    private int currentFilter = 0;
    /**
     * Indexed like filters, and selectItem walks all entries, so every slot must be filled before
     * the first selection.
     */
    private ViewGroup filter_buttons[] = new ViewGroup[filters.length];
    private LinearLayout mList;
    private OnFilterSelectedListener ofsl;
    private Context mContext;
    private Bitmap thumbnail;

    public FilterProvider(LinearLayout list, Context context, OnFilterSelectedListener ofsl, Bitmap thumbnail, HorizontalScrollView hsv) {
        this.mList = list;
        this.ofsl = ofsl;
        this.mContext = context;
        this.thumbnail = thumbnail;
        bindStuff(hsv);
    }

    /**
     * Appends to mList on each call; a second call adds another full set of views and the array
     * then holds only the newest ones.
     */
    public void bindStuff(HorizontalScrollView hsv) {
        ImageView iv_img;
        TextView tv_name;
        LayoutInflater la = LayoutInflater.from(mContext);
        for (int i = 0; i < filters.length; i++) {
            ViewGroup vw = (ViewGroup) la.inflate(R.layout.filter_item, mList, false);
            iv_img = (ImageView) vw.findViewById(R.id.iv_img);
            tv_name = (TextView) vw.findViewById(R.id.tv_name);
            // Final copy of the style code captured by this button's click listener.
            final int current_filter = filters[i];
            // Each entry renders the thumbnail once with its style, code 0 included.
            iv_img.setImageBitmap(BitmapFilter.changeStyle(thumbnail, filters[i]));
            tv_name.setText(filter_names[i]);
            vw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(current_filter, v);
                }
            });
            filter_buttons[i] = vw;
            mList.addView(vw);
        }
        // Resets the strip to its start so the selected first button is in view.
        hsv.scrollTo(0, 0);
        // The first button, no filter (code 0), starts highlighted. Both currentFilter and the
        // listener therefore start with 0.
        selectItem(0, filter_buttons[0]);
    }

    /**
     * Clears every button's background before highlighting the clicked view, so at most one button
     * stays highlighted.
     */
    private void selectItem(int current_filter, View v) {
        currentFilter = current_filter;
        for (ViewGroup b : filter_buttons) {
            b.setBackgroundColor(Color.TRANSPARENT);
        }
        v.setBackgroundColor(v.getContext().getResources().getColor(R.color.selected_color_bg));
        if (ofsl != null) {
            ofsl.onFilterSelected(current_filter);
        }
    }

    /**
     * Returns the style code ready for BitmapFilter.changeStyle.
     */
    public int getCurrentFilter() {
        return currentFilter;
    }

    public static abstract class OnFilterSelectedListener {
        public abstract void onFilterSelected(int currentFilter);
    }
}
