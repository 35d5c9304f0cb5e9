/*
 * Initialises the preference helper and the Constant utilities once, at process start, before any
 * activity reads them.
 */
package com.priretra.video;

import android.app.Application;

import com.priretra.video.utils.Constant;
import com.priretra.video.utils.SharedPreferenceUtil;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferenceUtil.init(this);
        Constant.init(this);
    }
}
