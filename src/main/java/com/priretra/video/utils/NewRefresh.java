/*
 * A SwipeRefreshLayout that adds nothing. It keeps the code constructor and the AttributeSet
 * constructor that XML inflation calls.
 */
package com.priretra.video.utils;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class NewRefresh extends SwipeRefreshLayout {

    public NewRefresh(Context context) {
        super(context);
    }

    public NewRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
