/*
 * Hands the application object to AndroidUtils in onCreate, so hasPackage can be used from then
 * on.
 */
package com.kdweibo.client;

import android.app.Application;

import com.kdweibo.android.util.AndroidUtils;

/**
 * 应用启动时把应用上下文交给AndroidUtils
 */
public class KdweiboApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidUtils.setAppCtx(this);
    }
}
