/*
 * Sorts wallpapers in descending order of either likes or downloads, chosen by the sort type given
 * at construction.
 */
package com.jalsario.premiumwallpapers;

import com.jalsario.premiumwallpapers.base.WallPaper;

import java.util.Comparator;

public class WallPaperComparator implements Comparator<WallPaper> {

    final static int SORT_BY_LIKE = 1;
    final static int SORT_BY_DOWNLOAD = 2;
    /**
     * Any value other than SORT_BY_LIKE falls through to sorting by downloads.
     */
    private int sort_by_type;

    WallPaperComparator(int sort_by_type) {
        this.sort_by_type = sort_by_type;
    }

    // Orders wallpapers from the highest rating to the lowest
    @Override
    public int compare(WallPaper w1, WallPaper w2) {
        int r1;
        int r2;
        int gt = 1;
        if (sort_by_type == SORT_BY_LIKE) {
            // The user's own like counts as one more, e.g. 10 likes and liked gives 11, which ties
            // an unliked wallpaper with 11.
            r1 = w1.getLikes() + (w1.isLiked() ? 1 : 0);
            r2 = w2.getLikes() + (w2.isLiked() ? 1 : 0);
        } else {
            r1 = w1.getDownloads();
            r2 = w2.getDownloads();
        }
        // Returns -1 when w1 rates higher, 0 on equal ratings, and otherwise 1.
        if (r1 > r2)
            gt = -1;
        else if (r1 >= r2)
            gt = 0;
        return gt;
    }
}
