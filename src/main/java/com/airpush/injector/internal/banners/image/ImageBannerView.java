/*
 * Shows an image banner's downloaded bitmap, filling its parent and centred without scaling.
 */
package com.airpush.injector.internal.banners.image;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.airpush.injector.internal.common.ViewUtils;

/**
 * The layout class for render image banner creative
 */

public class ImageBannerView extends ImageView{

    private ImageBannerCreative creative;

    public ImageBannerView(Context context, ImageBannerCreative creative) {
        super(context);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);

        this.creative = creative;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The bitmap is set on every attach rather than in the constructor, so it uses whatever
        // downloadImage stored by then, passed through ViewUtils.resizeBitmapForDpi. CENTER then
        // shows it at that size, cropping it if it is larger than the view.
        setImageBitmap(ViewUtils.resizeBitmapForDpi(getContext(), creative.getImage()));
        setScaleType(ScaleType.CENTER);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
