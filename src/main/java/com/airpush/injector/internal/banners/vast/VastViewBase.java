package com.airpush.injector.internal.banners.vast;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A VAST player in the banner container: it fills the container, plays once it is in a window,
 * pauses while the window is hidden, resumes when it shows again and is destroyed when it leaves
 * the window.
 */
public abstract class VastViewBase extends RelativeLayout {

    protected final VastCreative creative;

    public VastViewBase(Context context, VastCreative creative) {
        super(context);
        this.creative = creative;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The text that shows the time left, placed at the view with the given id.
     */
    abstract TextView generateProgressTextView(int playButtonId);

    abstract void destroy();

    abstract void pause();

    abstract void resume();

    abstract void showEndcard();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resume();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            resume();
        } else {
            pause();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        destroy();
        super.onDetachedFromWindow();
    }
}
