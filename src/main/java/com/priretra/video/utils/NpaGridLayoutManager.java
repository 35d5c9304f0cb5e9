package com.priretra.video.utils;

import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * No predictive animations: the lists append pages with notifyItemRangeChanged.
 */
public class NpaGridLayoutManager extends StaggeredGridLayoutManager {

    public NpaGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    /**
     * False keeps RecyclerView from running predictive animation passes on these lists.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
