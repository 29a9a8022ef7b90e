/*
 * Reduces a VAST media file's delivery attribute and MIME type to two int codes, alongside its
 * width and height, all fixed at construction. The IntDef annotations declared at the bottom let
 * lint check the codes at compile time only, since their retention is SOURCE.
 */
package com.airpush.injector.internal.banners.vast.models;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VastVideoParams {
    private int videoDeliveryType;
    private int width;
    private int height;
    private int playerType;

    public @PlayerType
    int getPlayerType() {
        return playerType;
    }

    public @VideoDeliveryType
    int getVideoDeliveryType() {
        return videoDeliveryType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public VastVideoParams(@NonNull String videoDeliveryType, @NonNull String type, int width, int height) {
        // An exact, case-sensitive match: only "streaming" gives STREAMING, and any other value,
        // including "progressive" or an empty string, gives DOWNLOAD.
        if (videoDeliveryType.equals("streaming")) {
            this.videoDeliveryType = STREAMING;
        } else
            this.videoDeliveryType = DOWNLOAD;
        this.width = width;
        this.height = height;
        // This is a substring test, so a type such as "application/javascript; charset=utf-8" also
        // counts as WEB; everything else is NATIVE.
        if (type.contains("application/javascript"))
            this.playerType = WEB;
        else
            this.playerType = NATIVE;
    }

    public static final int DOWNLOAD = 0;
    public static final int STREAMING = 1;

    @IntDef({DOWNLOAD, STREAMING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoDeliveryType {
    }

    public static final int WEB = 0;
    public static final int NATIVE = 1;

    @IntDef({WEB, NATIVE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayerType {
    }

}
